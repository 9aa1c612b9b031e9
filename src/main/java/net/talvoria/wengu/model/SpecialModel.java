/*
 * Holds one listed article; content and istop have setters but no getters, so they cannot be read
 * back here.
 */
package net.talvoria.wengu.model;

/**
 * One market article of the list. createtime is "yyyy-MM-dd HH:mm:ss"; type 2 = in, 3 = night, else early; viewed 1 = read.
 */
public class SpecialModel {

	private String content;
	private String createtime;
	private String infomationid;
	private String title;
	/**
	 * Defaults to 0, which under the rule above counts as early.
	 */
	private int type;
	private int istop;
	private int viewed;

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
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

	public void setIstop(int istop) {
		this.istop = istop;
	}

	/**
	 * An int, so callers compare it with 1 rather than test a boolean.
	 */
	public int getViewed() {
		return viewed;
	}

	public void setViewed(int viewed) {
		this.viewed = viewed;
	}
}
