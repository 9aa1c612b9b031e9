/*
 * Holds one adviser record with plain getters and setters. DialogUtil.showQuestionDialog lists
 * advisers by name and, when one is picked, shows its name in the label and puts its id into the
 * question field's hint.
 */
package net.talvoria.wengu.bean;

/**
 * An adviser to pick when asking, from the welcome API's "investmentadviser" and the
 * investmentadviser_table. picture is public: SplashActivity writes the preview URL into it directly.
 */
public class ChooseExpert {

	private String id;
	/**
	 * The source's ordering number; this class does no sorting by it.
	 */
	private int sortnum;
	private String certificatenumber;
	private String companyid;
	private String description;
	private String enablepromotion;
	private String name;
	public String picture;
	private String title;

	/**
	 * The value DialogUtil sets as the question field's hint when this adviser is picked.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSortnum() {
		return sortnum;
	}

	public void setSortnum(int sortnum) {
		this.sortnum = sortnum;
	}

	public String getCertificatenumber() {
		return certificatenumber;
	}

	public void setCertificatenumber(String certificatenumber) {
		this.certificatenumber = certificatenumber;
	}

	public String getCompanyid() {
		return companyid;
	}

	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEnablepromotion() {
		return enablepromotion;
	}

	public void setEnablepromotion(String enablepromotion) {
		this.enablepromotion = enablepromotion;
	}

	/**
	 * The text shown both in the adviser pick list and in the label after a pick.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
