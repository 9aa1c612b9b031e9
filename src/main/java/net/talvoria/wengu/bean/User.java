/*
 * Holds the account name, display name and bound contacts of one user.
 */
package net.talvoria.wengu.bean;

import java.io.Serializable;

/**
 * The account shown by UserInfoActivity; null or "" means not bound. Serializable: it comes in the "userinfo" extra.
 */
public class User implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the stream class check from depending on the class's shape,
	 * so an extra carrying a User reads back as long as its fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String userName;
	private String userDisplayName;
	private String phoneNum;
	private String email;
	private String qq;
	private String weixin;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * userDisplayName and weixin have no setter, so here they are only filled by deserialization
	 * and otherwise stay null.
	 */
	public String getUserDisplayName() {
		return userDisplayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}
}
