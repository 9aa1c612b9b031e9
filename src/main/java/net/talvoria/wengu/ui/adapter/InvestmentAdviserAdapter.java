/*
 * Displays investment advisers as rows with a name, an institution label and a round avatar, and
 * opens ExpertInfoActivity when the avatar is tapped. The list is raw-typed and filled only
 * through refresh, which replaces its contents. getView casts each entry to
 * InvestmentAdviserModel, so refresh must receive only such models or binding throws
 * ClassCastException. The constructor builds cached display options and initializes the shared
 * ImageLoader, which getView then uses to load each adviser's picture.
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
import net.talvoria.wengu.ui.customview.RoundedImageView;
import net.talvoria.wengu.utils.DebugUtils;

/**
 * 投资顾问列表适配器
 * */
public class InvestmentAdviserAdapter extends BaseAdapter {
	// 上下文
	private Activity mActivity;
	private List mDatas = null;
	private ImageLoader imageloader;
	private DisplayImageOptions picOptions;

	public InvestmentAdviserAdapter(final Activity activity) {
		this.mActivity = activity;
		mDatas = new ArrayList();
		imageloader = ImageLoader.getInstance();
		// Memory and disk caching plus power-of-two subsampling apply to every avatar this adapter
		// loads.
		picOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		// createDefault builds the loader configuration from the activity's context, and the
		// loader must be initialized before getView calls displayImage.
		imageloader.init(ImageLoaderConfiguration.createDefault(activity));
	}

	/**
	 * Clears before copying, so an empty argument leaves no rows; any element that is not an
	 * InvestmentAdviserModel fails later in getView, not here.
	 */
	public void refresh(List datas) {
		mDatas.clear();
		mDatas.addAll(datas);
		this.notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookup happen only for a new row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.qshares_expert_item_view, null);
			holder = new ViewHolder();

			holder.name = (TextView) convertView
					.findViewById(R.id.expert_username);
			holder.company = (TextView) convertView
					.findViewById(R.id.expert_agency);

			holder.userIcon = (RoundedImageView) convertView
					.findViewById(R.id.expert_user_icon);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// The cast is needed because mDatas is raw. The click handler below looks the adviser up
		// again by position rather than using this local.
		final InvestmentAdviserModel model = (InvestmentAdviserModel) mDatas
				.get(position);

		holder.name.setText(model.getName());
		holder.company.setText("机构：" + model.getCompanyname());

		// The border colour is set to transparent on every bind, so recycled avatars do not keep
		// another colour.
		holder.userIcon.setBorderColor(mActivity.getResources().getColor(
				R.color.transparent));
		
		// Logs the picture URL through DebugUtils before loading it.
		DebugUtils.println(model.getPicture());
		imageloader.displayImage(model.getPicture(), holder.userIcon,
				picOptions);
		// Only the avatar is clickable; a tap elsewhere in the row starts nothing from this
		// adapter.
		holder.userIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ExpertInfoActivity.class);
				intent.putExtra("expert",
						(InvestmentAdviserModel) (mDatas.get(position)));
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		private TextView name;
		private TextView company;
		private RoundedImageView userIcon;
	}

}
