/*
 * Plain data carrier for one submitted question: the question itself (type, content, related
 * stock, chosen adviser) together with user, app and device details. Every field is public and
 * every accessor reads or writes that field directly, so callers may use either path with the same
 * effect. No setter checks its input, so nulls, empty strings and zeros pass through unchanged.
 */
package net.talvoria.wengu.bean;

/**
 * 微股文问题对应的信息结构	
 *
 */
public class QuestionBean {
	public String cilentcode;//用户标识
	/**
	 * Like the other int and long fields, this is 0 until set, which cannot be told apart from an
	 * explicitly stored 0.
	 */
	public int asktype;//类型
	public String channel;//渠道
	/**
	 * Like the other String fields, this is null until set.
	 */
	public String questioncontent;//问题内容
	public String stockcode;//股票代码
	public String stockname;//股票名称
	public String userid;//用户I D
	public String loginname;//用户登陆用户名
	public String appversion;//app版本号
	/**
	 * This is an int while appversion is a String, so the two are set separately and nothing here
	 * keeps them in step.
	 */
	public int appversioncode;//APP代码
	public String appname;//APP名称
	public String pwdimei;//IMEI或者其他平台的代码
	public String imei;//手机IMEI
	public String imsi;//手机IMSI
	public String phone;//手机号码
	public int screensizewidth;//分辨率x 宽度
	public int screensizeheight;//分辨率y 高度
	public String operator;//手机提供商
	public String manufacturer;//手机制造商
	public String phoneType;//手机型号
	public String sdkversion;//操作系统版本
	public String ip;//Ip地址
	public String androidid;//Android id
	/**
	 * Kept apart from the String sdkversion; nothing in this class ties the two together.
	 */
	public int sdkcode;//操作系统sdk版本
	/**
	 * A long, so values beyond the int range fit; this class does not fix the unit.
	 */
	public long sendquestiontime;//发送问题时间
	public String investmentadviserid;//指定投资顾问

	/**
	 * The accessor names keep the field's spelling cilentcode exactly, so code that matches
	 * properties by name sees cilentcode.
	 */
	public String getCilentcode() {
		return cilentcode;
	}

	public void setCilentcode(String cilentcode) {
		this.cilentcode = cilentcode;
	}

	public int getAsktype() {
		return asktype;
	}

	public void setAsktype(int asktype) {
		this.asktype = asktype;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getQuestioncontent() {
		return questioncontent;
	}

	public void setQuestioncontent(String questioncontent) {
		this.questioncontent = questioncontent;
	}

	public String getStockcode() {
		return stockcode;
	}

	public void setStockcode(String stockcode) {
		this.stockcode = stockcode;
	}

	public String getStockname() {
		return stockname;
	}

	public void setStockname(String stockname) {
		this.stockname = stockname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getInvestmentadviserid() {
		return investmentadviserid;
	}

	public void setInvestmentadviserid(String investmentadviserid) {
		this.investmentadviserid = investmentadviserid;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getAppversion() {
		return appversion;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public int getAppversioncode() {
		return appversioncode;
	}

	public void setAppversioncode(int appversioncode) {
		this.appversioncode = appversioncode;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getPwdimei() {
		return pwdimei;
	}

	public void setPwdimei(String pwdimei) {
		this.pwdimei = pwdimei;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getScreensizewidth() {
		return screensizewidth;
	}

	public void setScreensizewidth(int screensizewidth) {
		this.screensizewidth = screensizewidth;
	}

	public int getScreensizeheight() {
		return screensizeheight;
	}

	public void setScreensizeheight(int screensizeheight) {
		this.screensizeheight = screensizeheight;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public String getSdkversion() {
		return sdkversion;
	}

	public void setSdkversion(String sdkversion) {
		this.sdkversion = sdkversion;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getAndroidid() {
		return androidid;
	}

	public void setAndroidid(String androidid) {
		this.androidid = androidid;
	}

	public int getSdkcode() {
		return sdkcode;
	}

	public void setSdkcode(int sdkcode) {
		this.sdkcode = sdkcode;
	}

	public long getSendquestiontime() {
		return sendquestiontime;
	}

	public void setSendquestiontime(long sendquestiontime) {
		this.sendquestiontime = sendquestiontime;
	}
}
