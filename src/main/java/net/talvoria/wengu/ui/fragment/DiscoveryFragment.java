package net.talvoria.wengu.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.qshares.discovery.ActiveFragment;
import net.talvoria.wengu.qshares.discovery.AllAskFragment;
import net.talvoria.wengu.qshares.discovery.DiscoveryMainFragment;
import net.talvoria.wengu.qshares.discovery.FamousFragment;
import net.talvoria.wengu.qshares.discovery.TopFragment;
import net.talvoria.wengu.ui.adapter.DiscoveryAdapter;

/**
 * 发现：上面四个标签（大家问、热门股票、名家、活跃用户），下面先显示概览，选中标签后显示对应的列表。
 */
public class DiscoveryFragment extends BasicFragment {

	private GridView gridView;
	private DiscoveryAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.discovery_fragment_layout, null);
		gridView = (GridView) view.findViewById(R.id.discovery_fragment_gridview);
		adapter = new DiscoveryAdapter(this, gridView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getFragmentManager().beginTransaction().replace(R.id.discovery_fragment_content_layout, DiscoveryMainFragment.newInstance(this)).commitAllowingStateLoss();
	}

	/**
	 * 显示第index个列表：0 大家问，1 热门股票，2 名家，3 活跃用户
	 */
	public void showFragment(int index) {
		Fragment page = index == 0 ? AllAskFragment.newInstance() : index == 1 ? TopFragment.newInstance()
				: index == 2 ? FamousFragment.newInstance() : ActiveFragment.newInstance();
		for (int i = 0; i < adapter.mDatas.size(); i++) {
			adapter.mDatas.get(i).setShowSelect(i == index);
		}
		adapter.notifyDataSetChanged();
		getFragmentManager().beginTransaction().replace(R.id.discovery_fragment_content_layout, page).commitAllowingStateLoss();
	}
}
