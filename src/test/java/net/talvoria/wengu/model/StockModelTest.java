/*
 * Tests quote and suggestion parsing. quotes reaches by reflection the unnamed converter that
 * StockModel hands to the data service. line builds quote lines in the var hq_str_<code>="..."
 * form so record length can be varied. Quotes keep only records of exactly 33 fields; suggestions
 * keep only six-column records.
 */
package net.talvoria.wengu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.service.IArrayConvert;

public class StockModelTest extends AppTestBase {

	/** The quote parser StockModel.getStockList hands to DataAccessService.list. */
	@SuppressWarnings("unchecked")
	public static List<StockModel> quotes(String body) throws Exception {
		// StockModel$1 is StockModel's first anonymous class, taken here to be the quote
		// converter; setAccessible is needed because its constructor is not public.
		Constructor<?> c = Class.forName("net.talvoria.wengu.model.StockModel$1").getDeclaredConstructor();
		c.setAccessible(true);
		return ((IArrayConvert) c.newInstance()).convert(body);
	}

	/** A quote line with the given first fields, padded with "0" to n fields. */
	public static String line(String code, int n, String... first) {
		// copyOf pads with nulls past the given fields, and fill turns them into "0"; for example,
		// line("sh1", 3, "a") gives var hq_str_sh1="a,0,0";
		String[] f = Arrays.copyOf(first, n);
		Arrays.fill(f, first.length, n, "0");
		return "var hq_str_" + code + "=\"" + String.join(",", f) + "\";\n";
	}

	@Test
	public void quotesKeepOnlyRecordsOf33FieldsAndReadTheirNumbers() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// sh999999 yields no usable record and is dropped, so two of the three codes come back, in
		// request order.
		List<StockModel> l = StockModel.getStockList(Arrays.asList("sz000002", "sh999999", "sh600000"), ctx);
		assertEquals(2, l.size());
		StockModel m = l.get(0);
		assertEquals(Arrays.asList("sz000002", "万科A"), Arrays.asList(m.getCode(), m.getName()));
		assertEquals(Arrays.asList(7.63, 7.60, 7.62, 7.67, 7.58, 569212062.0, 4340241973.0),
				Arrays.asList(m.getJinkai(), m.getZuoshou(), m.getZuixinjia(), m.getZuigao(), m.getZuidi(), m.getChengjiaoliang(), m.getChengjiaoe()));
		assertEquals("sh600000", l.get(1).getCode());
		// A code with no usable record gives null from the single lookup.
		assertNull(StockModel.getStockByCode("sh999999", ctx));

		// sh1 (32 fields) and sh2 (34 fields) are dropped, and so is sh3, whose name contains a
		// space. sh4 survives, with "x" and "" read as 0.0.
		l = quotes(line("sh1", 32, "a", "1") + line("sh2", 34, "b", "1") + line("sh3", 33, "有 空格", "1") + line("sh4", 33, "d", "x", "2", "", "4"));
		assertEquals(1, l.size());
		m = l.get(0);
		assertEquals(Arrays.asList("sh4", "d", 0.0, 2.0, 0.0, 4.0), Arrays.asList(m.getCode(), m.getName(), m.getJinkai(), m.getZuoshou(), m.getZuixinjia(), m.getZuigao()));
	}

	@Test
	public void suggestionsKeepOnlyRecordsOfSixColumns() {
		Context ctx = RuntimeEnvironment.getApplication();
		List<SimpleStockModel> l = SimpleStockModel.suggest("zsyh", ctx);
		assertEquals(1, l.size());
		assertEquals(Arrays.asList("sh600036", "招商银行", "600036"), Arrays.asList(l.get(0).getCode(), l.get(0).getName(), l.get(0).getScode()));
		// A query with no six-column match gives an empty list.
		assertTrue(SimpleStockModel.suggest("sh9", ctx).isEmpty());

		@SuppressWarnings("unchecked")
		List<SimpleStockModel> c = new SimpleStockModel.SimpleStockConvert()
				.convert("var s=\"a,11,600000,sh600000,浦发银行,pfyh;b,11,600001,sh600001,五列,;c,11,600002,sh600002,七列,x,y;d,11,000001,sz000001,平安银行,payh\";");
		// Records are split on semicolons. b, with an empty last column, and c, with seven
		// columns, are dropped; the code comes from the fourth column.
		assertEquals(2, c.size());
		assertEquals(Arrays.asList("sh600000", "sz000001"), Arrays.asList(c.get(0).getCode(), c.get(1).getCode()));
		// Empty input gives an empty list, not null.
		assertTrue(new SimpleStockModel.SimpleStockConvert().convert("").isEmpty());
	}
}
