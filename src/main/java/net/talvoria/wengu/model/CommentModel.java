/*
 * Holds one comment with its text, time and author login. id, audit, username and questionid have
 * setters but no getters, so they cannot be read back.
 */
package net.talvoria.wengu.model;

/**
 * One comment on a question.
 */
public class CommentModel {

	private String id;
	private int audit;
	private String comment;
	private String commenttime;
	private String loginname;
	private String username;
	private String questionid;

	public void setId(String id) {
		this.id = id;
	}

	public void setAudit(int audit) {
		this.audit = audit;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommenttime() {
		return commenttime;
	}

	public void setCommenttime(String commenttime) {
		this.commenttime = commenttime;
	}

	/**
	 * loginname has a getter but username only a setter, so loginname is the name readers can
	 * show.
	 */
	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setQuestionid(String questionid) {
		this.questionid = questionid;
	}
}
