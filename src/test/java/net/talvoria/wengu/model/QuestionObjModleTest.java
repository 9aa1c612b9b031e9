/*
 * Tests the question list converter. For each item it reads the ask type, the id, the vote counts
 * and the first answer. It returns null for the whole list when any item lacks a required field,
 * or when the text is not JSON.
 */
package net.talvoria.wengu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import net.talvoria.wengu.AppTestBase;

public class QuestionObjModleTest extends AppTestBase {
	private static final String ANSWER = "{'answercontent':'持有','answertime':'t2','id':'9','investmentadviserid':'101','name':'王建国','questionid':'7'}";

	private static String item(String extra) {
		return "{'questiontime':'t','questioncontent':'c','questioner':'','stockcode':'600000','stockname':'浦发银行'" + extra + "}";
	}

	private static QuestionObjModle convert(QuestionObjModle.QuestionObjectConvert c, String... items) {
		// Code 6 is used to show the code is passed through unchanged.
		return (QuestionObjModle) c.convert(("{'code':6,'data':[" + String.join(",", items) + "]}").replace('\'', '"'));
	}

	@Test
	public void readsTheKindTheCountsAndTheFirstAnswerAndDropsAListWithABadItem() {
		// asktype 'null' reads as 3, a given 2 is kept, and a missing asktype takes the 4 passed
		// to the constructor. The empty second answer does not reject the item, because only the
		// first answer is read.
		QuestionObjModle m = convert(new QuestionObjModle.QuestionObjectConvert(4), item(",'id':'7','asktype':'null','praisenum':3,'answer':[" + ANSWER + ",{}]"),
				item(",'asktype':2,'answer':[]"), item(""));
		assertEquals(6, m.getCode());
		List<QuestionModel> q = m.getqModel();
		assertEquals(3, q.get(0).getAsktype());
		assertEquals(2, q.get(1).getAsktype());
		assertEquals(4, q.get(2).getAsktype());
		assertEquals("7", q.get(0).getId());
		// A missing id stays null, and a missing badnum reads as 0.
		assertNull(q.get(1).getId());
		assertEquals(3, q.get(0).getPraisenum());
		assertEquals(0, q.get(0).getBadnum());
		assertEquals("王建国", q.get(0).getAnswer().getName());
		assertEquals("持有", q.get(0).getAnswer().getAnswercontent());
		assertEquals("101", q.get(0).getAnswer().getInvestmentadviserid());
		assertNull(q.get(1).getAnswer());
		// The no-argument converter gives 0 when asktype is missing.
		assertEquals(0, convert(new QuestionObjModle.QuestionObjectConvert(), item("")).getqModel().get(0).getAsktype());

		// The second item lacks questioner, which makes the whole result null.
		assertNull(convert(new QuestionObjModle.QuestionObjectConvert(), item(""), "{'questiontime':'t','questioncontent':'c','stockcode':'1','stockname':'n'}"));
		// A first answer that lacks fields also makes the result null.
		assertNull(convert(new QuestionObjModle.QuestionObjectConvert(), item(",'answer':[{'answercontent':'a'}]")));
		assertNull(new QuestionObjModle.QuestionObjectConvert().convert("<html>"));
	}
}
