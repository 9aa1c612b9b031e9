/*
 * Checks StockInfoActivity for one quote code: the action bar title and price fields, four chart
 * images, the news and Q&A lists on its tabs, the watch-list toggle, and the ask and search
 * actions. The first test signs a user in through prefs, and the second seeds questions first.
 * list waits until the view exists, has an adapter and holds item rows. The second test shows that
 * the Q&A list pages at 20.
 */
package net.talvoria.wengu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.qshares.question.QuestionTabActivity;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.TabHostUtilTest;

public class StockInfoActivityTest extends AppTestBase {

	private StockInfoActivity s;

	private String text(int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	private static int rows(ListView l) {
		// Counts item rows only; for example, 22 adapter items with one header and one footer give
		// 20.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private ListView list(int id) {
		// A one-slot array carries the found view out of the await lambda.
		ListView[] l = new ListView[1];
		await(() -> (l[0] = (ListView) s.findViewById(id)) != null && l[0].getAdapter() != null && rows(l[0]) > 0);
		return l[0];
	}

	@Test
	public void quotePageShowsQuoteChartsQaNewsAndItsActions() {
		PrefsUtil.get(RuntimeEnvironment.getApplication()).edit().putString("user_login_name", "13900009106").putString("user_id", "9106").commit();
		WenguApp.setcurrUserModel(null);
		ActivityController<StockInfoActivity> c = Robolectric.buildActivity(StockInfoActivity.class, new Intent().putExtra("stockCode", "sh600000")).setup();
		s = c.get();
		// Waiting on both the title and the toggle label keeps the assertions below from running
		// before the quote and the watch-list state are shown.
		await(() -> "浦发银行".equals(String.valueOf(s.getActionBar().getTitle())) && text(R.id.stock_add_state).equals("加入自选"));
		assertEquals("浦发银行", s.getActionBar().getTitle());
		// The change shows the absolute and percent move from the previous close: 7.94 - 7.85 =
		// 0.09, and 0.09 / 7.85 is about 1.15%.
		assertEquals(Arrays.asList("7.94", "(+0.09 +1.15%)", "今开：7.91", "昨收：7.85", "最高：8.01", "最低：7.78", "成交额：23.85亿元", "成交量：300.95万手"), Arrays.asList(text(R.id.stock_price), text(R.id.stock_price_lod), text(R.id.stock_today_price), text(R.id.stock_yesterday_price),
				text(R.id.stock_top_price), text(R.id.stock_lowest_price), text(R.id.stock_deal_money), text(R.id.stock_deal_volume)));
		for (int id : new int[] { R.id.StockInfo_K_Line_Hour_ImageView, R.id.StockInfo_K_Line_Day_ImageView, R.id.StockInfo_K_Line_Week_ImageView, R.id.StockInfo_K_Line_Month_ImageView })
			await(() -> ((ImageView) s.findViewById(id)).getDrawable() != null);

		TabHost tabs = (TabHost) s.findViewById(R.id.stock_info_tab);
		tabs.setCurrentTab(1);
		ListView news = list(R.id.my_collect_listview);
		assertEquals("早盘提示：浦发银行领涨，关注量能变化", texts(news.getAdapter().getView(news.getHeaderViewsCount(), null, news)).get(1));
		tabs.setCurrentTab(0);
		ListView qa = list(R.id.expert_question_listview);
		assertEquals("[600000 浦发银行] 浦发银行短线压力位在哪里？", texts(qa.getAdapter().getView(qa.getHeaderViewsCount(), null, qa)).get(0));
		// turned with both lists open: the page comes back
		s = c.recreate().get();
		// After recreation, with both list tabs already visited, the page must load its quote and
		// watch-list state again.
		await(() -> "浦发银行".equals(String.valueOf(s.getActionBar().getTitle())) && text(R.id.stock_add_state).equals("加入自选"));

		s.findViewById(R.id.stock_add_state).performClick();
		await(() -> ShadowToast.showedToast("添加成功") && text(R.id.stock_add_state).equals("取消自选"));
		s.findViewById(R.id.stock_add_state).performClick();
		await(() -> ShadowToast.showedToast("已删除") && text(R.id.stock_add_state).equals("加入自选"));

		s.findViewById(R.id.stock_ask).performClick();
		Intent ask = shadowOf(s).getNextStartedActivity();
		assertEquals(QuestionTabActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("sh600000", ask.getStringExtra("scode"));
		assertEquals(1, ask.getIntExtra("position", 0));
		shadowOf(s).clickMenuItem(1);
		assertEquals(SearchStockActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theQuestionsTabLoadsTheNextPage() throws Exception {
		// Seeds questions on 000651 through TabHostUtilTest.ask so the list holds 21, one more
		// than the first page of 20.
		TabHostUtilTest.ask(Robolectric.buildActivity(Activity.class).setup().get(), 21, 1, "000651", "120");
		s = Robolectric.buildActivity(StockInfoActivity.class, new Intent().putExtra("stockCode", "sz000651")).setup().get();
		ListView qa = list(R.id.expert_question_listview);
		await(() -> rows(qa) == 20);
		// The last adapter item is the footer, and clicking it fetches the next page, which adds
		// the 21st row.
		qa.getAdapter().getView(qa.getAdapter().getCount() - 1, null, qa).performClick();
		await(() -> rows(qa) > 20);
		assertEquals(21, rows(qa));
	}
}
