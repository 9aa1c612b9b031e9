/*
 * Holds an article's title, type and content; content has a setter but no getter, so it cannot be
 * read back here.
 */
package net.talvoria.wengu.bean;

/**
 * An article entry with its type as text: "in", "night" or "early".
 */
public class Special {

	private String title;
	private String type;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
