/*
 * Shows a dialog holding a pull-to-refresh list of recommended apps, fed page by page from
 * RecommendModelObj.getRecommends. Pull-to-refresh and load-more both call getDataForServer, which
 * runs one AsyncTask per request and, after VerifiBackCodeUtils accepts the response code, either
 * replaces or appends to mDatas through the inner adapter. mDatas and pagenum belong to the dialog
 * and are read by the adapter and the task. The Context must be an Activity, because onPostExecute
 * casts it to one.
 */
package net.talvoria.wengu.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.model.RecommendModel;
import net.talvoria.wengu.model.RecommendModelObj;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.customview.CustomAlertDialog;
import net.talvoria.wengu.ui.customview.HKDialogLoading;
import net.talvoria.wengu.ui.customview.XListView;
import net.talvoria.wengu.utils.DebugUtils;

/**
 * Paged list of recommended apps. Each page is fetched off the main thread, and pagenum is both
 * the number of pages loaded so far and the page index sent with the next request.
 */
public class RecommendDialog implements XListView.IXListViewListener{
	
	private Context mContext;
	private XListView listView;
	private RecommendDialogAdapter adapter;
	private CustomAlertDialog alertDialog;
	private ArrayList<RecommendModel> mDatas = new ArrayList<RecommendModel>();
	private int pagenum = 0;
	private ImageLoader imageloader;
	private DisplayImageOptions picOptions;
	/**
	 * Holds only the task started most recently; every call to getDataForServer overwrites it.
	 */
	private AsyncTask<Integer, Integer, RecommendModelObj> asyncTask;

	public RecommendDialog(Context c){
		mContext = c;
		adapter = new RecommendDialogAdapter();
		imageloader = ImageLoader.getInstance();
		picOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

	}

	public CustomAlertDialog createRecommendDialog(){
		alertDialog = new CustomAlertDialog(mContext);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
		window.setBackgroundDrawable(cd);
		window.setContentView(R.layout.recommend_dialog_view);
		listView = (XListView) window.findViewById(R.id.recommend_dialog_listview);
		// Pull-to-refresh is turned on again a few lines below, so both pull gestures end up
		// enabled.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setAdapter(adapter);
		// The first fetch uses isref false with pagenum 0, which is the only case that shows the
		// loading dialog.
		getDataForServer(false);
		return alertDialog;
		
	}
	
	 /**
	  * isref true restarts from page 0 and replaces the list; false appends the next page. The
	  * reset happens in onPreExecute, which runs before doInBackground reads pagenum.
	  */
	 private void getDataForServer(final boolean isref){
			
			asyncTask = new AsyncTask<Integer, Integer, RecommendModelObj>() {
				private HKDialogLoading dialog;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					if(isref)
						pagenum = 0;
					// Example: the opening load (pagenum 0, isref false) hides load-more and shows
					// the spinner; a later load-more (pagenum 1 or more) and any refresh (isref
					// true) skip both steps.
					if(pagenum==0&&!isref){
						listView.setPullLoadEnable(false);
						dialog = new HKDialogLoading(mContext,R.style.HKDialog);
						dialog.show();
					}
				}
				// Reads pagenum on the background thread; the argument passed to execute is never
				// used.
				@Override
				protected RecommendModelObj doInBackground(Integer... params) {
					
					//获得具体的数据
					return RecommendModelObj.getRecommends(mContext, pagenum);
				}

				@Override
				protected void onPostExecute(final RecommendModelObj model) {
					// dialog stays null unless the opening load created it.
					if(dialog!=null)
						dialog.dismiss();
					if(listView!=null){
						listView.stopLoadMore();
						listView.stopRefresh();
					}
					// On a null model the list and pagenum stay as they were, so the next
					// load-more asks for the same page again.
					if(model!=null){
						
						//验证返回代码
						(new VerifiBackCodeUtils()).InvalidCode(model.getCode(), new VerifiBackCodeUtils.Invalid() {
							@Override
							public void invalid(boolean isrun) {
								if(isrun){
									//如果验证通过
								 if(mContext!=null){
									 
								 // A full page of 20 or more keeps load-more on, e.g. 20 items; a
								 // short page such as 7 is taken as the last and turns it off.
								 if(model.getRecommends().size()>=20)
									 listView.setPullLoadEnable(true);
								 else
									 listView.setPullLoadEnable(false);
								 //判断当前动作是刷新还是加载更多
									if(!isref){
										adapter.addAll(model.getRecommends());
										pagenum++;
									}else{
										// After a refresh, pagenum was reset to 0, so the
										// increment leaves it at 1 and the next load-more requests
										// page 1.
										adapter.reset(model.getRecommends());
										pagenum++;
									}
							 
								 }
								}
							}
						}, (Activity)mContext);
					}
				}
			};
			// The 0 passed here is ignored, since doInBackground reads the pagenum field.
			asyncTask.execute(0);
		}
	 
	 
	 public class  RecommendDialogAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				// Backed by the dialog's mDatas, so addAll and reset change what every row method
				// sees.
				return mDatas.size();
			}
		public void addAll(List<RecommendModel> data){
			mDatas.addAll(data);
			notifyDataSetChanged();
		}
		public void reset(List<RecommendModel> data){
			mDatas.clear();
			mDatas .addAll(data);
			notifyDataSetChanged();
		}

			@Override
			public Object getItem(int position) {
				return mDatas.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Ids are just positions, so they shift whenever reset replaces the data.
				return position;
			}
             public class ViewHodler{
            	 private ImageView appIcon;
            	 private TextView appName;
            	 private TextView appInfo;
            	 private TextView driver;
            	 private TextView download;
            	 
             }
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final ViewHodler hodler;
				// Inflates and caches the row's views only when there is no recycled view;
				// recycled rows get their holder back from the tag.
				if(convertView==null){
					hodler = new ViewHodler();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.recommend_dialog_item_view, null);
					hodler.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
					hodler.appName = (TextView) convertView.findViewById(R.id.app_name);
					hodler.appInfo = (TextView) convertView.findViewById(R.id.app_info);
					hodler.driver = (TextView) convertView.findViewById(R.id.dialog_line);
					convertView.setTag(hodler);
				}else{
					hodler = (ViewHodler) convertView.getTag();
				}
				// This view is looked up again on every bind and a fresh listener is attached each
				// time, so a recycled row acts on its current position and shows its label again.
				// setOnClickListener also makes the view clickable again.
				final TextView download = (TextView) convertView.findViewById(R.id.app_download);
				download.setText("下载");
				imageloader.init(ImageLoaderConfiguration.createDefault(mContext));
				DebugUtils.println(mDatas.get(position).getApkname()+"  Url:  "+mDatas.get(position).getImageurl());
				// The icon is loaded asynchronously with the options built in the constructor,
				// which cache in memory and on disk.
				imageloader.displayImage(mDatas.get(position).getImageurl(), hodler.appIcon);
				hodler.appName.setText(mDatas.get(position).getApkname());
				hodler.appInfo.setText(mDatas.get(position).getApkdesc());
				download.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						download.setClickable(false);
						download.setText("下载中");
						download.invalidate();
						Util.updateDownLoad(mContext,mDatas.get(position), download);
					}
				});
				// Only the last row hides its divider; the else branch is needed because a
				// recycled row may have been the last one before.
				if(position == mDatas.size()-1)
					hodler.driver.setVisibility(View.INVISIBLE);
				else
					hodler.driver.setVisibility(View.VISIBLE);
				return convertView;
			}
			
		}
	@Override
	public void onRefresh() {
		getDataForServer(true);
	}
	@Override
	public void onLoadMore() {
		getDataForServer(false);
	}
}
