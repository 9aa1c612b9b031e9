/*
 * Tests the article screen, which fetches an article by id, renders it into a WebView and offers a
 * more popup with font, favourite and share items. In the body, bracketed six-digit codes become
 * links that call back into clickOnAndroid, which opens StockInfoActivity with a market prefix
 * chosen from the code's first digit. The font size comes from the menu_settings_show_big_font
 * preference, and the font item toggles it. setData is also driven directly to check the rendering
 * without a server article.
 */
package net.talvoria.wengu.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.model.CollectModel;
import net.talvoria.wengu.model.CollectModelObj;
import net.talvoria.wengu.model.SpercialDetailModel;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.ui.activity.StockInfoActivity;

public class SpecialInfoActivityTest extends AppTestBase {

	private static SpecialInfoActivity open(String id) {
		return Robolectric.buildActivity(SpecialInfoActivity.class, new Intent().putExtra("id", id)).setup().get();
	}

	private static String page(SpecialInfoActivity a) {
		WebView web = (WebView) a.findViewById(R.id.special_content);
		// Returns null until the WebView has been loaded with data and a base URL, so it doubles
		// as the loaded check.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static View menu(SpecialInfoActivity a, int item) {
		// Each call opens the popup again and returns the wanted item from the latest popup
		// window.
		a.findViewById(R.id.special_info_more_layout).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
	}

	private static String link(String code) {
		// Each linked code is wrapped in an anchor whose onClick calls clickOnAndroid with the
		// code, inside a coloured font tag.
		return "<a onClick=\"window.stock.clickOnAndroid('" + code + "')\"><font color=\"#ab0926\">" + code + "</font></a>";
	}

	@Test
	public void articleShowsItsBodyAndOpensTheLinkedStock() {
		SpecialInfoActivity a = open("402");
		await(() -> page(a) != null);
		assertEquals(List.of("盘中", "更多", "盘中点评：招商银行领涨，关注量能变化", "盘中", "2025-06-22 13:11:00"), texts(a.getWindow().getDecorView()));
		// Without the big-font flag the body is rendered at 20px.
		assertTrue(page(a).contains("font-size: 20px;"));
		assertTrue(page(a).contains("<p>盘中点评：今日招商银行(" + link("600036") + ")表现活跃"));
		// clickOnAndroid is called directly, as the page's link would call it.
		a.clickOnAndroid("600036");
		Intent stock = shadowOf(a).getNextStartedActivity();
		assertEquals(StockInfoActivity.class.getName(), stock.getComponent().getClassName());
		assertEquals("sh600036", stock.getStringExtra("stockCode"));
		a.findViewById(R.id.special_info_top_home).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void moreMenuChangesTheFontAndSavesFavouriteAndShare() {
		SpecialInfoActivity a = open("403");
		await(() -> page(a) != null);
		// The font item switches this article from 20px to 18px.
		menu(a, R.id.menu_font_img).performClick();
		assertTrue(page(a).contains("font-size: 18px;"));
		menu(a, R.id.menu_more_collect_item).performClick();
		await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		menu(a, R.id.menu_more_share_item).performClick();
		await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// Other tests also save articles, so only the presence of 403 is checked, not its
		// position.
		for (CollectModelObj saved : new CollectModelObj[] { CollectModelObj.collectList(a, 0), CollectModelObj.shareList(a, 0) }) {
			List<String> ids = new ArrayList<String>();
			for (CollectModel m : saved.getCm()) {
				ids.add(m.getInfomationid());
			}
			assertTrue(ids.contains("403"));
		}
	}

	@Test
	public void linksBracketedCodesPrefixesByFirstDigitAndReplacesTheFontSize() {
		SpecialInfoActivity a = open("999");
		// Id 999 has no article, so the test waits for the loading dialog to close instead of
		// waiting for a page.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// no article: nothing shown, and share is refused
		assertNull(page(a));
		menu(a, R.id.menu_more_share_item).performClick();
		assertEquals("文章未加载不能分享", ShadowToast.getTextOfLatestToast());

		// commit writes the flag before setData reads it, so the page is rendered at 18px.
		PrefsUtil.get(a).edit().putBoolean("menu_settings_show_big_font", true).commit();
		SpercialDetailModel m = new SpercialDetailModel();
		// Codes are linked inside half-width or full-width brackets, even with spaces inside; a
		// repeated code is linked each time; seven-digit and five-digit numbers are left alone.
		m.setContent("a(600000)b（000001）c( 300750 )d(600000)e(1234567)f(12345)g");
		m.setTitle("t");
		m.setCreatetime("2025-06-22 08:00:00");
		m.setType(3);
		a.setData(m);
		assertTrue(page(a).contains("font-size: 18px;"));
		assertTrue(page(a).contains("a(" + link("600000") + ")b（" + link("000001") + "）c( " + link("300750") + " )d(" + link("600000")
				+ ")e(1234567)f(12345)g"));
		// Type 3 sets the title 晚间.
		assertEquals("晚间", ((android.widget.TextView) a.findViewById(R.id.special_info_top_title)).getText().toString());

		List<String> codes = new ArrayList<String>();
		for (String code : new String[] { "600000", "000001", "100001", "200002", "300750", "900901" }) {
			a.clickOnAndroid(code);
			codes.add(shadowOf(a).getNextStartedActivity().getStringExtra("stockCode"));
		}
		// The prefix follows the first digit: 600000 becomes sh600000, codes starting with 0 to 3
		// such as 300750 become sz300750, and 900901 gets no prefix.
		assertEquals(List.of("sh600000", "sz000001", "sz100001", "sz200002", "sz300750", "900901"), codes);

		// the toggle turns the big-font flag off: 18px -> 20px, and back
		menu(a, R.id.menu_font_img).performClick();
		// The toggle clears the stored flag, not only the page size.
		assertTrue(page(a).contains("font-size: 20px;"));
		assertFalse(PrefsUtil.get(a).getBoolean("menu_settings_show_big_font", true));
		menu(a, R.id.menu_font_img).performClick();
		assertTrue(page(a).contains("font-size: 18px;"));
	}
}
