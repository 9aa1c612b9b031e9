/*
 * Checks how WenguApp builds the current user from stored preferences and keeps it cached.
 * createUserModel fills the id and head image only when a login name is stored; otherwise it
 * returns an empty guest. Either way it stores the result as the current model. updateUserModel
 * refreshes one field of the cached model, or rebuilds the model when none is cached. The @After
 * clears the static user so it does not leak into other tests.
 */
package net.talvoria.wengu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.model.UserModel;
import net.talvoria.wengu.tools.util.PrefsUtil;

public class WenguAppTest extends AppTestBase {

	@After
	public void forgetUser() {
		WenguApp.setcurrUserModel(null);
	}

	@Test
	public void currentUserIsBuiltFromThePreferencesOnlyWithALoginName() {
		SharedPreferences sp = PrefsUtil.get(RuntimeEnvironment.getApplication());
		sp.edit().putString("user_id", "7").putString("user_headimage", "/h/7.jpg").commit();
		// No user_login_name is stored yet, so the stored id and head image are ignored and both
		// come back empty.
		UserModel guest = WenguApp.createUserModel();
		assertEquals("", guest.getId());
		assertEquals("", guest.getHeadimg());
		assertSame(guest, WenguApp.getCurrUserModel());

		sp.edit().putString("user_login_name", "13800001111").commit();
		UserModel user = WenguApp.createUserModel();
		assertEquals("7", user.getId());
		assertEquals("13800001111", user.getName());
		assertEquals("/h/7.jpg", user.getHeadimg());

		// a cached model gets the one field; with none cached the whole model is rebuilt
		sp.edit().putString("user_headimage", "/h/8.jpg").putString("user_id", "8").commit();
		WenguApp.updateUserModel("user_headimage");
		assertEquals("/h/8.jpg", user.getHeadimg());
		// The id stays "7" although user_id is now "8" in the preferences, because only the head
		// image key was named.
		assertEquals("7", user.getId());
		// another key, such as the session, leaves the head image as it is
		sp.edit().putString("user_login_sissid", "JSESSIONID=s8; Path=/").commit();
		WenguApp.updateUserModel("user_login_sissid");
		assertEquals("/h/8.jpg", user.getHeadimg());
		// With the cache cleared, the next update rebuilds from all preferences and picks up id 8
		// and the stored login name.
		WenguApp.setcurrUserModel(null);
		WenguApp.updateUserModel("user_id");
		assertEquals("8", WenguApp.getCurrUserModel().getId());
		assertEquals("13800001111", WenguApp.getCurrUserModel().getName());
	}
}
