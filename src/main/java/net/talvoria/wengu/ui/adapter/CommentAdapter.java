/*
 * Shows a list of comments, each row with the comment text, its time and the commenter's name
 * after a fixed prefix. addAll appends to the list and reset replaces it, each followed by
 * notifyDataSetChanged. getView reuses rows through ViewHodler tags.
 */
package net.talvoria.wengu.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.model.CommentModel;
import net.talvoria.wengu.tools.util.Util;

public class CommentAdapter extends BaseAdapter {
    private List<CommentModel> mDatas = new ArrayList<CommentModel>();
    private Activity mActivity;

    public CommentAdapter(Activity activity) {
        mActivity = activity;
    }

    public void addAll(List<CommentModel> ques) {
        mDatas.addAll(ques);
        notifyDataSetChanged();
    }

    public void reset(List<CommentModel> ques) {
        mDatas.clear();
        mDatas.addAll(ques);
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
        // Ids are row positions.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentModel comment = mDatas.get(position);
        ViewHodler holder;
        // A row is inflated only when no recycled view is given; otherwise the holder comes from
        // the tag.
        if (convertView == null) {
            holder = new ViewHodler();
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.commnet_layout_item, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.comment_username);
            holder.title = (TextView) convertView
                    .findViewById(R.id.comment_title);
            holder.time = (TextView) convertView
                    .findViewById(R.id.comment_time);
            holder.driver_line = convertView
                    .findViewById(R.id.driver_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        holder.title
                .setText(comment.getComment());

        holder.time
                .setText(comment.getCommenttime());
        try {
            // An empty login name shows the guest label, and any other name goes through
            // Util.PhonePassToString after the prefix. Exceptions raised here are caught, so the
            // row is still returned.
            if ("".equals(comment.getLoginname())){
                holder.name
                        .setText("股友：游客");
            }else {
                holder.name
                        .setText("股友：" + (Util.PhonePassToString(comment.getLoginname())));
            }
        } catch (Exception ex) {
        }

        return convertView;
    }

    public class ViewHodler {
        private TextView name, title, time, stcok_name;
        private View driver_line;
    }
}
