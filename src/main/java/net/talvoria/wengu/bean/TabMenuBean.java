/*
 * Holds one discovery menu entry: its icon resource, its title and a selection flag.
 */
package net.talvoria.wengu.bean;

/**
 * An entry of the discovery menu; id is the drawable resource of its icon.
 */
public class TabMenuBean {

	private int id;
	private String title;
	private boolean showSelect;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Whether this entry is drawn as the selected one.
	 */
	public boolean isShowSelect() {
		return showSelect;
	}

	public void setShowSelect(boolean showSelect) {
		this.showSelect = showSelect;
	}
}
