/*
 * Tests the question encoding in TabHostUtil against the server, and offers helpers other tests
 * use to post guest questions. post fetches a captcha image first so a session cookie exists,
 * fills in the device id and an empty user id, encodes the question JSON with the given key, and
 * returns the reply's code. ask posts n such questions and requires each to be accepted.
 */
package net.talvoria.wengu.tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import net.talvoria.framework.util.IoUtils;
import net.talvoria.framework.util.http.RequestParams;
import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.bean.QuestionBean;
import net.talvoria.wengu.model.QuestionModel;
import net.talvoria.wengu.model.QuestionObjModle;
import net.talvoria.wengu.qshares.question.QuestionTabActivityTest;
import net.talvoria.wengu.service.DataAccessService;

import stubserver.StubServer;

public class TabHostUtilTest extends AppTestBase {

	/** A guest's question as QuestionInfoFragment.sendQuestion posts it, with a fresh captcha (right or not). */
	public static int post(Activity host, QuestionBean qb, String key, boolean rightCaptcha) throws Exception {
		// Loading the captcha image starts the session that sid reads from the Cookie header, so
		// the answer below matches this post.
		IoUtils.getBitmapFromUrl("https://api.qa-service.example/api/question/verifycode", new RequestParams());
		qb.setAndroidid(DeviceInfo.instance(host).androidID);
		// An empty user id is how the question is sent as a guest.
		qb.setUserid("");
		RequestParams params = new RequestParams();
		params.put("questionparams", TabHostUtil.encode(key, new Gson().toJson(qb)));
		// The right answer is computed for the current session; x is always wrong.
		params.put("clientcode", rightCaptcha ? StubServer.captcha(QuestionTabActivityTest.sid()) : "x");
		String reply = (String) DataAccessService.postObjectNopar(host, params, "https://api.qa-service.example/api/question/savequestion", "utf-8", true, s -> s, false);
		// Only the reply's code field is returned: 1 for accepted, 2 for a wrong key and 5 for a
		// wrong captcha, as the test below asserts.
		return new JSONObject(reply).getInt("code");
	}

	/** n guests' questions of one kind, about a stock or none, to an adviser or none. */
	public static void ask(Activity host, int n, int asktype, String stockcode, String adviser) throws Exception {
		for (int i = 0; i < n; i++) {
			QuestionBean qb = new QuestionBean();
			qb.setAsktype(asktype);
			qb.setStockcode(stockcode);
			qb.setInvestmentadviserid(adviser);
			qb.setQuestioncontent("第" + i + "问");
			// Each question is encoded with the real key and a right captcha, so each must be
			// accepted with code 1.
			assertEquals(1, post(host, qb, TabHostUtil.Key, true));
		}
	}

	@Test
	public void theServerDecodesTheQuestionEncodeSends() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		QuestionBean qb = new QuestionBean();
		qb.setAsktype(4);
		qb.setStockname("问资讯");
		qb.setStockcode("");
		qb.setQuestioncontent("最近的降准消息对银行股+券商股有什么影响？利好还是利空，后续还会有哪些政策 & 资金面变化？");
		// The long question's encoded form contains CRLF line breaks, so the server must accept
		// encoded text split over lines.
		assertTrue(TabHostUtil.encode(TabHostUtil.Key, new Gson().toJson(qb)).contains("\r\n"));

		// A wrong key is refused with 2 even with a right captcha, and a right key with a wrong
		// captcha gives 5; each post fetches a fresh captcha first.
		assertEquals(2, post(host, qb, "WRONGKEY", true));
		assertEquals(5, post(host, qb, TabHostUtil.Key, false));
		assertEquals(1, post(host, qb, TabHostUtil.Key, true));
		// After acceptance, the newest question overall must be this one with its name and asktype
		// 4.
		QuestionModel q = QuestionObjModle.allQuestionList(0, host).getqModel().get(0);
		assertEquals(qb.getQuestioncontent(), q.getQuestioncontent());
		assertEquals("问资讯", q.getStockname());
		assertEquals(4, q.getAsktype());
	}
}
