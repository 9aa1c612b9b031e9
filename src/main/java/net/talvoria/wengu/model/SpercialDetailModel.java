/*
 * Plain holder for one article: text fields and two int flags, filled and read through get/set
 * pairs with no checks or conversion, so null or empty values pass through unchanged.
 */
package net.talvoria.wengu.model;

/**
 * One market article in full; content is the HTML body.
 */
public class SpercialDetailModel {

	/**
	 * Kept as the raw HTML string; nothing here parses or cleans it.
	 */
	private String content;
	/**
	 * A string exactly as received, not parsed into a time value.
	 */
	private String createtime;
	private String title;
	private int type;
	private int istop;
	private String id;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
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

	public void setId(String id) {
		this.id = id;
	}
}
