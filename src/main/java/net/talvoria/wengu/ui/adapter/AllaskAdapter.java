/*
 * Feeds a list of stock questions into a ListView and shows each row in an answered or an
 * unanswered layout. The list changes through addAll, which appends, and reset, which replaces,
 * and both notify the view. The three-argument getView forwards to a public four-argument overload
 * with the adapter's own activity. That activity is used both to inflate rows and to start
 * IssuesInfoActivity with the tapped question.
 */
package net.talvoria.wengu.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.info.IssuesInfoActivity;
import net.talvoria.wengu.model.QuestionModel;

/**
 * The type Allask adapter.
 */
public class AllaskAdapter extends BaseAdapter {

    private ArrayList<QuestionModel> mDatas;
    private Activity mActivity;

    /**
     * Instantiates a new Allask adapter.
     *
     * @param activity the activity
     */
    public AllaskAdapter(Activity activity) {
        mDatas= new ArrayList<QuestionModel>();
        mActivity = activity;

    }

    /**
     * Add all.
     *
     * @param qms the qms
     */
    public void addAll(List<QuestionModel> qms) {
        mDatas.addAll(qms);
        notifyDataSetChanged();
    }

    /**
     * Reset.
     *
     * @param qms the qms
     */
    public void reset(List<QuestionModel> qms) {
        mDatas.clear();
        mDatas.addAll(qms);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not question ids.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return getView(mActivity,position,convertView,parent);
    }

    /**
     * The activity parameter shadows the field, so a caller of this overload chooses which
     * activity inflates the row and launches the detail screen.
     */
    public View getView(final Activity mActivity,final int position, View convertView, ViewGroup parent){
        QuestionModel qm = mDatas.get(position);
        ViewHodler holder;
        // New rows are inflated only when there is no recycled view, and the looked-up children
        // are stored in ViewHodler as the tag.
        if (convertView == null) {
            holder = new ViewHodler();
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.allask_fragment_item_view, null);
            holder.title = (TextView) convertView
                    .findViewById(R.id.allask_content_title);
            holder.reply_content = (TextView) convertView
                    .findViewById(R.id.allask_stock_state_title);
            holder.expert_name = (TextView) convertView
                    .findViewById(R.id.allask_expert_name);
            holder.driver_line = (TextView) convertView
                    .findViewById(R.id.driver_line);
            holder.reply_timestamp = (TextView) convertView
                    .findViewById(R.id.allask_timestamp);
            holder.reply_timestamp2 = (TextView) convertView
                    .findViewById(R.id.allask_timestamp1);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.allask_stock_state_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        // An answer object selects the answered layout: the answer block is shown, the question
        // time goes into the first timestamp and the second timestamp is hidden. Without an
        // answer, the block is hidden and the time moves to the second timestamp. Both branches
        // set visibility, so a recycled row does not keep the other state.
        if (qm.getAnswer() != null) {
            holder.layout.setVisibility(View.VISIBLE);
            // For stock code 600000 and name ABC the prefix is [600000 ABC] followed by a space.
            // It is coloured through a font tag, and the question text after it is parsed as HTML
            // too.
            String stockPrefix = "[" + qm.getStockcode() + " " + qm.getStockname()
                    + "] ";
            holder.title.setText(Html.fromHtml("<font color=\"#ab0926\">" + stockPrefix
                    + "</font>"
                    + qm.getQuestioncontent()));
            holder.reply_content.setText(qm.getAnswer().getAnswercontent());
            holder.expert_name.setText("专家："
                    + qm.getAnswer().getName());
            holder.reply_timestamp.setText(qm.getQeustiontime());
            holder.reply_timestamp2.setVisibility(View.GONE);
        } else {
            holder.layout.setVisibility(View.GONE);
            String stockPrefix = "[" + qm.getStockcode() + " " + qm.getStockname()
                    + "] ";
            holder.title.setText(Html.fromHtml("<font color=\"#ab0926\">" + stockPrefix
                    + "</font>"
                    + qm.getQuestioncontent()));
            holder.reply_timestamp2.setText(qm.getQeustiontime());
            holder.reply_timestamp2.setVisibility(View.VISIBLE);
        }

        // The click handler is replaced on every bind and looks up the item by position when
        // tapped, so after reset it opens whatever question is now at that index.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, IssuesInfoActivity.class);
                // QuestionModel is Serializable, so it goes in as a Serializable extra.
                intent.putExtra("question", mDatas.get(position));
                mActivity.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * The type View hodler.
     */
    public class ViewHodler {
        private TextView title, reply_content, expert_name, driver_line,
                reply_timestamp,reply_timestamp2;
        private RelativeLayout layout;
    }

}
