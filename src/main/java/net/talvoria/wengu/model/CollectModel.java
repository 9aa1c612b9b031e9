/*
 * Holds one favourite entry as the server sends it. content, favoritetime and userid have setters
 * but no getters, so they cannot be read back through this class.
 */
package net.talvoria.wengu.model;

/**
 * One favourite or shared article, or a search hit of type=infomation.
 */
public class CollectModel {

	private String content;
	private String createtime;
	private String favoritetime;
	private String infomationid;
	private String title;
	/**
	 * An int code as sent by the server; this class gives its values no meaning.
	 */
	private int type;
	private String userid;

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setFavoritetime(String favoritetime) {
		this.favoritetime = favoritetime;
	}

	public String getInfomationid() {
		return infomationid;
	}

	public void setInfomationid(String infomationid) {
		this.infomationid = infomationid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
