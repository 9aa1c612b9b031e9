/*
 * Serializable value holder for a question record: its id, stock code and name, question time,
 * questioner, ask type, content, specified adviser id, praise and bad counts, and an AnswerModel.
 * Every field is public, and its getter and setter read or write it directly with no checks or
 * conversion.
 */
package net.talvoria.wengu.model;

import java.io.Serializable;

public class QuestionModel  implements Serializable{
  
    public String getId()
    {
        return id;
    }
    
    
    public int getBadnum() {
		return badnum;
	}


	public void setBadnum(int badnum) {
		this.badnum = badnum;
	}


	public int getPraisenum() {
		return praisenum;
	}


	public void setPraisenum(int praisenum) {
		this.praisenum = praisenum;
	}


	public void setId(String id)
    {
        this.id = id;
    }

    public String getStockcode()
    {
        return stockcode;
    }

    public void setStockcode(String stockcode)
    {
        this.stockcode = stockcode;
    }

    public String getStockname()
    {
        return stockname;
    }

    public void setStockname(String stockname)
    {
        this.stockname = stockname;
    }

  

    public String getQeustiontime()
    {
        return qeustiontime;
    }

    public void setQeustiontime(String qeustiontime)
    {
        this.qeustiontime = qeustiontime;
    }

    public String getQuestioner()
    {
        return questioner;
    }

    public void setQuestioner(String questioner)
    {
        this.questioner = questioner;
    }

    public int getAsktype()
    {
        return asktype;
    }

    public void setAsktype(int asktype)
    {
        this.asktype = asktype;
    }

    public String getQuestioncontent()
    {
        return questioncontent;
    }

    public void setQuestioncontent(String questioncontent)
    {
        this.questioncontent = questioncontent;
    }

    public String getSpecifiedinvestmentadviserid()
    {
        return specifiedinvestmentadviserid;
    }

    public void setSpecifiedinvestmentadviserid(String specifiedinvestmentadviserid)
    {
        this.specifiedinvestmentadviserid = specifiedinvestmentadviserid;
    }

    public AnswerModel getAnswer()
    {
        return answer;
    }

    public void setAnswer(AnswerModel answer)
    {
        this.answer = answer;
    }

    /**
     * These fields are public, so state can change without the setters, and nothing keeps the
     * fields consistent with one another.
     */
    public String id;
    public int badnum;
    public int praisenum;
    public String stockcode;
    public String stockname;
    /**
     * Kept exactly as the string given, with no parsing.
     */
    public String qeustiontime;
    public String questioner;
    public int asktype;
    public String questioncontent;
    public String specifiedinvestmentadviserid;    
    /**
     * When answer is non-null, serializing a QuestionModel also serializes this AnswerModel, so
     * AnswerModel must be serializable for that to succeed.
     */
    public AnswerModel answer;
}
