/*
 * Follows a stock pick round trip. The ask screen starts Question_SearchStockActivity for a result
 * with ActivityCodeUtil.QUESTIOIN_STOCK_CODE, and a typed name finds one matching row. Clicking
 * that row finishes the picker with RESULT_OK. The result, handed back through the shadow, fills
 * the ask screen's stock code field with the code minus its market prefix.
 */
package net.talvoria.wengu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.qshares.question.QuestionTabActivity;
import net.talvoria.wengu.tools.util.ActivityCodeUtil;

public class Question_SearchStockActivityTest extends AppTestBase {

	@Test
	public void thePickedStockGoesBackToTheAskScreen() {
		QuestionTabActivity ask = Robolectric.buildActivity(QuestionTabActivity.class, new Intent().putExtra("position", 1)).setup().get();
		TabHost tabs = (TabHost) ask.findViewById(R.id.tabhost);
		tabs.setCurrentTab(1);
		tabs.setCurrentTab(0);
		// A one-slot array lets the await lambda store the view it found, since a lambda cannot
		// assign a local variable.
		View[] field = new View[1];
		await(() -> (field[0] = ask.findViewById(R.id.question_stockid_layout)) != null && field[0].isShown());
		field[0].performClick();
		ShadowActivity.IntentForResult started = shadowOf(ask).getNextStartedActivityForResult();
		assertEquals(Question_SearchStockActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(ActivityCodeUtil.QUESTIOIN_STOCK_CODE, started.requestCode);

		Question_SearchStockActivity picker = Robolectric.buildActivity(Question_SearchStockActivity.class, started.intent).setup().get();
		((EditText) picker.findViewById(R.id.search_edit_view)).setText("招商");
		ListView list = (ListView) picker.findViewById(R.id.search_result_listview);
		await(() -> list.getChildCount() == 1 && texts(list.getChildAt(0)).equals(Arrays.asList("sh600036", "招商银行")));
		list.getChildAt(0).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		// Robolectric does not pass results between activities by itself, so the picker's result
		// intent is handed to the ask screen here with the original request.
		shadowOf(ask).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("600036", ((EditText) ask.findViewById(R.id.question_stockid_editview)).getText().toString());
	}
}
