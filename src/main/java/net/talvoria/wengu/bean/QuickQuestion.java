/*
 * Holds one quick-question record with plain getters and setters; DialogUtil lists the
 * commonquestion texts.
 */
package net.talvoria.wengu.bean;

/**
 * A ready-made question text, from the welcome API's "Commonquestion" and the question_table.
 */
public class QuickQuestion {

	private String id;
	private String commonquestion;
	private int sortnum;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The text copied into the question field when picked, with the cursor moved to its end.
	 */
	public String getCommonquestion() {
		return commonquestion;
	}

	public void setCommonquestion(String commonquestion) {
		this.commonquestion = commonquestion;
	}

	public int getSortnum() {
		return sortnum;
	}

	public void setSortnum(int sortnum) {
		this.sortnum = sortnum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
