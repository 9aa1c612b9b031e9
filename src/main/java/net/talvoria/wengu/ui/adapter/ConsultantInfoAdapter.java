/*
 * Binds a list of InvestmentAdviserModel entries to consultant rows in an AdapterView. Callers
 * supply data through addAll or reset, and each one triggers a redraw. getView hands row creation
 * and binding to getConsultantView, then wires the question label. Tapping a row opens
 * ExpertInfoActivity with the whole model, while tapping the question label opens
 * QuestionTabActivity with the adviser's id and name. Avatars load through the shared ImageLoader
 * singleton, using one set of display options built in the constructor.
 */
package net.talvoria.wengu.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.info.ExpertInfoActivity;
import net.talvoria.wengu.model.InvestmentAdviserModel;
import net.talvoria.wengu.qshares.question.QuestionTabActivity;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.ui.customview.RoundedImageView;

public class ConsultantInfoAdapter extends BaseAdapter {
	private Activity mActivity;
	private ImageLoader imageloader;
	private DisplayImageOptions picOptions;
	private List<InvestmentAdviserModel> mDatas = new ArrayList<InvestmentAdviserModel>();

	public ConsultantInfoAdapter(Activity activity) {
		this.mActivity = activity;
		// The loader is the library's process-wide singleton. The init call below configures it
		// with default settings taken from this activity, before any displayImage call this
		// adapter makes.
		imageloader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, and decoded with power-of-two subsampling so
		// the decoded bitmap is reduced toward the target view size.
		picOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		imageloader.init(ImageLoaderConfiguration.createDefault(activity));
	}

	/**
	 * Appends to the existing rows and keeps them, while reset replaces everything. Both notify
	 * the view so it queries getCount and getView again.
	 */
	public void addAll(List<InvestmentAdviserModel> qms) {
		mDatas.addAll(qms);
		notifyDataSetChanged();
	}

	public void reset(List<InvestmentAdviserModel> qms) {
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
		// The id is just the position, so it stays tied to a slot rather than to an item once the
		// list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		InvestmentAdviserModel model = mDatas.get(position);
		convertView = getConsultantView(mActivity, position, convertView,
				parent);
		TextView questioin_tv = (TextView) convertView
				.findViewById(R.id.consultant_question_textview);
		// The listener is set on every bind, not only when the row is inflated. This way a
		// recycled row opens the question tab for its current position rather than the one it was
		// first built for.
		questioin_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, QuestionTabActivity.class);
				intent.putExtra("pid",mDatas.get(position).getId());
				intent.putExtra("pname", mDatas.get(position).getName());
				mActivity.startActivity(intent);
				
			}
		});
		return convertView;
	}

	public class ViewHolder {
		private TextView userAgency;
		private RoundedImageView userIcon;
		private TextView userName;
		private TextView userInfo;
		private TextView userReply;
		private TextView userThumbup;
	}

	public View getConsultantView(final Activity mActivity, final int position,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		InvestmentAdviserModel model = mDatas.get(position);
		// Views are inflated and looked up only for a new row. A recycled row reuses the
		// ViewHolder stored in its tag, so every field set below must be reassigned on each bind
		// or it would keep another adviser's data.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.consultant_item_view, null);
			holder.userIcon = (RoundedImageView) convertView
					.findViewById(R.id.consultant_icon_img);
			holder.userAgency = (TextView) convertView
					.findViewById(R.id.consultant_agency_textview);
			holder.userName = (TextView) convertView
					.findViewById(R.id.consultant_username);
			holder.userInfo = (TextView) convertView
					.findViewById(R.id.consultant_info_text);
			holder.userReply = (TextView) convertView
					.findViewById(R.id.consultant_reply_num);
			holder.userThumbup = (TextView) convertView
					.findViewById(R.id.cunsultant_thumbup_num);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// The agency label shows the same fixed text on every row; it does not come from the
		// model.
		holder.userAgency.setText("示例投顾");
		holder.userName.setText(model.getName());
		holder.userInfo.setText(model.getSimpleintroduce());
		// The count is cast to int and concatenated with an empty string so that setText receives
		// text. Passing a bare int would be read as a string resource id.
		holder.userReply.setText((int) model.getAnswernum()+"");
		Util.setExpertPreis(holder.userThumbup);
		imageloader.displayImage(model.getPicture(), holder.userIcon,
				picOptions);
		// The row click passes the whole model under the key expert, looked up again by position
		// when the tap happens.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ExpertInfoActivity.class);
				intent.putExtra("expert", mDatas.get(position));
				mActivity.startActivity(intent);

			}
		});
		return convertView;
	}

}
