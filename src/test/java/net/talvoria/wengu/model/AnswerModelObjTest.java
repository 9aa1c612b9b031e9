/*
 * Tests the answer list converter. It reads the code and every answer in data, and returns null
 * when any answer lacks a field or data is absent.
 */
package net.talvoria.wengu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import net.talvoria.wengu.AppTestBase;

public class AnswerModelObjTest extends AppTestBase {

	private static AnswerModelObj convert(String json) {
		// The test JSON is written with single quotes, which are turned into double quotes before
		// parsing.
		return (AnswerModelObj) new AnswerModelObj.AnswerObjectConvert().convert(json.replace('\'', '"'));
	}

	@Test
	public void readsEveryAnswerWithItsVotesAndNothingWhenOneIsIncomplete() {
		// The answer object is left open so each use can add its own vote fields; a praisenum
		// given as the string '2' is accepted too.
		String a = "{'answercontent':'持有','answertime':'t','id':'9','investmentadviserid':'102','name':'李晓明','questionid':'7'";
		AnswerModelObj m = convert("{'code':1,'data':[" + a + ",'badnum':1,'praisenum':'2'}," + a + ",'badnum':0,'praisenum':0}]}");
		assertEquals(1, m.getCode());
		assertEquals(2, m.getaModels().size());
		assertEquals("李晓明", m.getaModels().get(0).getName());
		assertEquals("持有", m.getaModels().get(0).getAnswercontent());
		assertEquals("102", m.getaModels().get(0).getInvestmentadviserid());

		assertEquals(0, convert("{'code':2,'data':[]}").getaModels().size());
		// An answer without badnum and praisenum makes the whole result null, not a shorter list.
		assertNull(convert("{'code':1,'data':[" + a + "}]}"));
		assertNull(convert("{'code':1}"));
	}
}
