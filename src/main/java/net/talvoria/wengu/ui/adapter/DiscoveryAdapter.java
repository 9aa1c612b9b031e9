/*
 * Supplies the fixed four-tab menu shown in a GridView on the discovery screen and sends taps back
 * to its DiscoveryFragment. The constructor attaches itself to the grid as both adapter and
 * item-click listener, then builds the tab beans in display order. A tap at index n calls
 * showFragment(n), so the fragment receives the tab's position in this list.
 */
package net.talvoria.wengu.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.talvoria.wengu.R;
import net.talvoria.wengu.bean.TabMenuBean;
import net.talvoria.wengu.ui.fragment.DiscoveryFragment;

public class DiscoveryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	// 上下文
	private Activity mActivity;
	private DiscoveryFragment discoveryFragment;
	private GridView gridView;
	/**
	 * Public so that other code can reach the tab beans that getView renders, including the
	 * isShowSelect flag it reads.
	 */
	public ArrayList<TabMenuBean> mDatas = new ArrayList<TabMenuBean>();

	public DiscoveryAdapter(DiscoveryFragment fragment,GridView gridview) {
		this.mActivity = fragment.getActivity();
		this.discoveryFragment = fragment;
		this.gridView = gridview;
		this.gridView.setAdapter(this);
		gridView.setOnItemClickListener(this);

		TabMenuBean tabMenuBean1 = new TabMenuBean();
		// The bean's id holds a drawable resource id, which getView later passes to getDrawable
		// for the tab icon.
		tabMenuBean1.setId(R.drawable.discovery_allask_tab_img);
		tabMenuBean1.setTitle(mActivity.getResources().getString(R.string.discovery_tab_menu_allask_title));
		// The insertion order below is both the grid order and the index handed to showFragment,
		// from 0 for the first tab to 3 for the last.
		mDatas.add(tabMenuBean1);
		
		TabMenuBean tabMenuBean2 = new TabMenuBean();
		tabMenuBean2.setId(R.drawable.discovery_top_tab_img);
		tabMenuBean2.setTitle(mActivity.getResources().getString(R.string.discovery_tab_menu_top_title));
		mDatas.add(tabMenuBean2);

		TabMenuBean tabMenuBean3 = new TabMenuBean();
		tabMenuBean3.setId(R.drawable.discovery_famous_tab_img);
		tabMenuBean3.setTitle(mActivity.getResources().getString(R.string.discovery_tab_menu_famous_title));
		mDatas.add(tabMenuBean3);

		TabMenuBean tabMenuBean4 = new TabMenuBean();
		tabMenuBean4.setId(R.drawable.discovery_activeuser_tab_img);
		tabMenuBean4.setTitle(mActivity.getResources().getString(R.string.discovery_tab_menu_active_user_title));
		mDatas.add(tabMenuBean4);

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
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates a fresh tab view and looks up its
		// three children again.
		View rooView = LayoutInflater.from(mActivity).inflate(
				R.layout.discovery_fragment_details_tabs, null);
		ImageView iv_icon = (ImageView) rooView.findViewById(R.id.tab_icon);
		TextView tv_title = (TextView) rooView.findViewById(R.id.tab_title);
		ImageView iv_select = (ImageView) rooView.findViewById(R.id.tab_select_img);
		tv_title.setText(mDatas.get(position).getTitle());
		iv_icon.setBackgroundDrawable(mActivity.getResources().getDrawable(mDatas.get(position).getId()));
		// INVISIBLE rather than GONE keeps the indicator's space, so selected and unselected tabs
		// keep the same layout.
		if(mDatas.get(position).isShowSelect()){
			iv_select.setVisibility(View.VISIBLE);
		}else{
			iv_select.setVisibility(View.INVISIBLE);
		}
		return rooView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position is forwarded unchanged, so tapping the second tab calls
		// showFragment(1).
		discoveryFragment.showFragment(position);
	}
	
}
