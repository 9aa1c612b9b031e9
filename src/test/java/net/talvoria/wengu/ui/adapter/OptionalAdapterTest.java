/*
 * Builds an OptionalAdapter over four quotes and a DBManager holding two positions. It then checks
 * each row's change percent and profit label and the database's total. Latest prices flow from the
 * adapter's models into the stock table through updateStockPreice, which sets the stored profit
 * that the rows and the total read.
 */
package net.talvoria.wengu.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.db.DBManager;
import net.talvoria.wengu.model.StockModelTest;

public class OptionalAdapterTest extends AppTestBase {

	@Test
	public void rowsShowTheChangeAndTheStoredProfitAndTheTotalSumsThem() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DBManager db = new DBManager(a);
		OptionalAdapter adapter = new OptionalAdapter(a, db);
		// name, open, previous close, latest: up, down, unchanged, suspended (latest 0)
		adapter.reset(StockModelTest.quotes(StockModelTest.line("sh1", 33, "涨", "0", "10", "10.5") + StockModelTest.line("sh2", 33, "跌", "0", "10", "9.2")
				+ StockModelTest.line("sh3", 33, "平", "0", "10", "10") + StockModelTest.line("sh4", 33, "停", "0", "10", "0")));
		// sh1 holds 200 at 10.00 and sh2 holds 100 at 10.00, the figures used in the profit sum
		// below.
		db.addStock("sh1", "200", "10.00", "0");
		db.addStock("sh2", "100", "10.00", "0");
		for (int i = 0; i < 4; i++) db.updateStockPreice(adapter.getmDatas().get(i).getZuixinjia(), "sh" + (i + 1));
		// (10.5 - 10) * 200 + (9.2 - 10) * 100
		assertEquals("20.0", db.getTotalStockPrice());
		FrameLayout parent = new FrameLayout(a);
		// Change is measured against the previous close, (10.5 - 10) / 10 = 5.0%, and the label
		// shows the stored profit, (10.5 - 10) * 200 = 100.
		assertEquals(Arrays.asList("涨", "sh1", "10.5", "5.0%", "盈利  ￥100.0"), texts(adapter.getView(0, null, parent)).subList(0, 5));
		assertEquals(Arrays.asList("跌", "sh2", "9.2", "-8.0%", "亏损  ￥-80.0"), texts(adapter.getView(1, null, parent)).subList(0, 5));
		// Stocks with no position show the edit label in place of a profit, and a latest price of
		// 0 gives 0.0%.
		assertEquals(Arrays.asList("平", "sh3", "10.0", "0.0%", "编辑"), texts(adapter.getView(2, null, parent)).subList(0, 5));
		assertEquals(Arrays.asList("停", "sh4", "0.0", "0.0%", "编辑"), texts(adapter.getView(3, null, parent)).subList(0, 5));
		// a price change below a cent leaves the stored profit as it is
		db.updataTestProfit("100.004", "sh1");
		db.updateStockPreice(10.5, "sh1");
		assertEquals("100.004", db.getStockById("sh1")[2]);
	}
}
