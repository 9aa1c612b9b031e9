/*
 * Holds one answer: its text and time, its vote counts, and the ids of its adviser and question.
 * Being Serializable, it can travel in an Intent together with the QuestionModel that holds it.
 */
package net.talvoria.wengu.model;

import java.io.Serializable;

/**
 * An adviser's answer to a question. Serializable because QuestionModel, which holds one, travels in Intents.
 */
public class AnswerModel implements Serializable {

	/**
	 * Kept at 1 so that an answer serialized inside a QuestionModel reads back against this class.
	 */
	private static final long serialVersionUID = 1L;

	private String answercontent;
	private String answertime;
	private String id;
	/**
	 * badnum, praisenum, id and questionid have setters but no getters, so their values cannot be
	 * read back through this class.
	 */
	private int badnum;
	private int praisenum;
	/**
	 * Links the answer to the adviser who gave it.
	 */
	private String investmentadviserid;
	private String name;
	private String questionid;

	public String getAnswercontent() {
		return answercontent;
	}

	public void setAnswercontent(String answercontent) {
		this.answercontent = answercontent;
	}

	public String getAnswertime() {
		return answertime;
	}

	public void setAnswertime(String answertime) {
		this.answertime = answertime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setBadnum(int badnum) {
		this.badnum = badnum;
	}

	public void setPraisenum(int praisenum) {
		this.praisenum = praisenum;
	}

	public String getInvestmentadviserid() {
		return investmentadviserid;
	}

	public void setInvestmentadviserid(String investmentadviserid) {
		this.investmentadviserid = investmentadviserid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQuestionid(String questionid) {
		this.questionid = questionid;
	}
}
