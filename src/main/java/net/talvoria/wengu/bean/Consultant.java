/*
 * Serializable holder for an adviser's profile data that can also bind itself to a list row.
 * getConsultantView follows the view-holder pattern: a fresh row is inflated and its child views
 * cached in a ViewHolder stored as the row's tag, while a recycled row reuses that tag. The text
 * fields are then filled from this object.
 */
package net.talvoria.wengu.bean;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;

import net.talvoria.wengu.R;
import net.talvoria.wengu.ui.customview.RoundedImageView;

public class Consultant implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -2253811469543467824L;
	private String userName;//用户姓名
	private String agency;//用户归属机构
	private String userIcon;//用户icon
	private String userInfo;//用户信息
	private int userReply;//回复数
	private float userThumbup;//好评率
	private int userShareNum;//分享数
	private int userIssueNum;//发布数
	private String userId;//用户id

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	public int getUserReply() {
		return userReply;
	}

	public void setUserReply(int userReply) {
		this.userReply = userReply;
	}

	public float getUserThumbup() {
		return userThumbup;
	}

	public void setUserThumbup(float userThumbup) {
		this.userThumbup = userThumbup;
	}

	/**
	 * 构建专家的视图
	 * @param mActivity
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getConsultantView(Activity mActivity, int position, View convertView,
			ViewGroup parent){
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so a new one is inflated; a
		// recycled row must have been made here so its tag is a ViewHolder, otherwise the cast
		// fails.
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
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.userAgency.setText(getAgency());
		holder.userName.setText(getUserName());
		holder.userInfo.setText(getUserInfo());
		// Appending "" turns the int into text; passing the int itself to setText would select the
		// overload that treats it as a string resource id.
		holder.userReply.setText(getUserReply()+"");
		// The float prints in Java's default form followed by a percent sign, so 95.5f shows as
		// "95.5%" and 80f as "80.0%".
		holder.userThumbup.setText(getUserThumbup()+"%");
		return convertView;
	}
	
	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById lookups.
	 */
	public class ViewHolder {
		private RoundedImageView userIcon;
		private TextView userAgency;
		private TextView userName;
		private TextView userInfo;
		private TextView userReply;
		private TextView userThumbup;
	}

	public int getUserShareNum() {
		return userShareNum;
	}

	public void setUserShareNum(int userShareNum) {
		this.userShareNum = userShareNum;
	}

	public int getUserIssueNum() {
		return userIssueNum;
	}

	public void setUserIssueNum(int userIssueNum) {
		this.userIssueNum = userIssueNum;
	}
}
