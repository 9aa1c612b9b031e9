/*
 * Passes a range of result codes to VerifiBackCodeUtils.InvalidCode and records which ones run the
 * given callback. Codes 1, 6 and 10 run it without any toast or dialog. Codes 5 and 2 show an
 * error toast instead, and 4 shows a dialog.
 */
package net.talvoria.wengu.tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.talvoria.wengu.AppTestBase;

public class VerifiBackCodeUtilsTest extends AppTestBase {

	@Test
	public void acceptsOnlyCodesOneSixAndTenAndReportsTheErrorCodes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Integer> accepted = new ArrayList<Integer>();
		VerifiBackCodeUtils utils = new VerifiBackCodeUtils();
		// Codes 0, 3 and 7 neither run the callback nor raise a toast or dialog, as the null
		// checks below show.
		for (int code : new int[] { 0, 1, 3, 6, 7, 10 }) {
			utils.InvalidCode(code, dialog -> accepted.add(code), activity);
		}
		assertEquals(List.of(1, 6, 10), accepted);
		assertNull(ShadowToast.getLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		utils.InvalidCode(5, dialog -> accepted.add(5), activity);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		utils.InvalidCode(2, dialog -> accepted.add(2), activity);
		assertEquals("非法输入", ShadowToast.getTextOfLatestToast());
		utils.InvalidCode(4, dialog -> accepted.add(4), activity);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Still three, so none of the error codes ran its callback.
		assertEquals(3, accepted.size());
	}
}
