/*
 * Shows a stock's adviser-question state in a tab. The view is inflated and its two text views are
 * located. Once the host activity exists, the user label is filled from a string resource with a
 * fixed name appended. The page is reported to the analytics agent as started on resume and ended
 * on pause.
 */
package net.talvoria.wengu.optional;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.model.StockModel;

/**
 * 股票详情页面->投顾提问状态
 */
public class OptionalTabIssueFragment extends BasicFragment{
	
	private StockModel stockModel;
	private Activity mActivity;
	private TextView title;
	private TextView username;

	/**
	 * Sets the stock straight on the new instance; no arguments Bundle is used.
	 */
	public static OptionalTabIssueFragment newInstance(StockModel stockModel) {
		OptionalTabIssueFragment fragment = new OptionalTabIssueFragment();
		fragment.stockModel = stockModel;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so username is already bound, and mActivity was set in
		// onCreate.
		username.setText(mActivity.getResources().getString(R.string.optional_tab_issue_stock_user_text)+"大锤");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.optional_tab_issue_view, null);
		title = (TextView)view.findViewById(R.id.optional_tab_issue_ask_title);
		username = (TextView)view.findViewById(R.id.optional_tab_issue_ask_username);
		return view;
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("OptionalTabIssueFragment");
		super.onPause();
	}


	@Override
	public void onResume() {
		MobclickAgent.onPageStart("OptionalTabIssueFragment");
		super.onResume();
	}
}
