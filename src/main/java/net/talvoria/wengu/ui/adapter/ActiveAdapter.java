/*
 * Feeds a list of active users, one InvestmentAdviserModel per row, into a ListView. addAll
 * appends to the backing list and reset replaces it, and each one calls notifyDataSetChanged so
 * the list redraws. getView reuses rows through ViewHolder and fills a fixed label, the name
 * passed through Util.PhonePassToString and the answer count. It loads the avatar with the shared
 * ImageDownloader and wires the question button to open UserPositionsDetailActivity for that row's
 * model.
 */
package net.talvoria.wengu.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.model.InvestmentAdviserModel;
import net.talvoria.wengu.tools.util.CacheUtil;
import net.talvoria.wengu.tools.util.ImageDownloader;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.ui.UserPositionsDetailActivity;
import net.talvoria.wengu.ui.customview.RoundedImageView;

public class ActiveAdapter extends BaseAdapter {

    private List<InvestmentAdviserModel> mDatas = new ArrayList<InvestmentAdviserModel>();
    private Activity mActivity;

    /**
     * Instantiates a new Active adapter.
     *
     * @param activity the activity
     */
    public ActiveAdapter(Activity activity) {
        mActivity = activity;
        // Downloaded avatars are cached in the CacheUtil.cacheImage folder under external storage.
        imagedownloader = new ImageDownloader(mActivity, new File(Environment.getExternalStorageDirectory(), CacheUtil.cacheImage));

    }

    private ImageDownloader imagedownloader;


    /**
     * Add all.
     *
     * @param models the models
     */
    public void addAll(List<InvestmentAdviserModel> models) {
        mDatas.addAll(models);
        notifyDataSetChanged();
    }

    /**
     * Reset.
     *
     * @param mds the mds
     */
    public void reset(List<InvestmentAdviserModel> mds) {
        mDatas.clear();
        mDatas.addAll(mds);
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
        // Ids are row positions, so they change when reset replaces the data.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; its child views are looked up
        // once and kept in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout's root layout parameters are not
            // resolved against the list.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.active_fragment_item_view, null);
            holder.userIcon = (RoundedImageView) convertView.findViewById(R.id.active_icon_img);
            holder.userAgency = (TextView) convertView.findViewById(R.id.active_agency_textview);
            holder.userName = (TextView) convertView.findViewById(R.id.active_username);
            holder.userInfo = (TextView) convertView.findViewById(R.id.active_info_text);
            holder.userIssue = (TextView) convertView.findViewById(R.id.active_issue_num);
            holder.active_question_textview = (TextView) convertView.findViewById(R.id.active_question_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.userAgency.setText("活跃用户");
        holder.userName.setText(Util.PhonePassToString(mDatas.get(position).getName()));
        holder.userInfo.setVisibility(View.GONE);
        // The count is cast to int before it becomes text, so the row shows a whole number.
        holder.userIssue.setText((int) mDatas.get(position).getAnswernum() + "");
        // A recycled row first shows the default avatar again. Both Java null and the literal
        // text "null" mean there is no picture to load.
        holder.userIcon.setImageResource(R.drawable.user_displyname_icon);
        if (mDatas.get(position).getPicture() != null && !"null".equals(mDatas.get(position).getPicture())) {
            // A picture value that contains http is used as given; anything else, such as
            // /img/a.png, is appended to the fixed host prefix.
            if (mDatas.get(position).getPicture().contains("http")) {
                imagedownloader.download(mDatas.get(position).getPicture(), holder.userIcon);
            } else {
                imagedownloader.download("http://api.stockapp.example" + mDatas.get(position).getPicture(), holder.userIcon);
            }

        }

        // A fresh listener is set on every bind, so a recycled row opens the model at its current
        // position, not the one it was created for.
        holder.active_question_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, UserPositionsDetailActivity.class);
                // InvestmentAdviserModel is Serializable, so it goes in as a Serializable extra.
                intent.putExtra("user", mDatas.get(position));
                mActivity.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * The type View holder.
     */
    public class ViewHolder {
        private RoundedImageView userIcon;
        private TextView userAgency, userName, userInfo, userIssue;
        private TextView active_question_textview;
    }
}
