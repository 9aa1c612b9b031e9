/*
 * Tests the login converter. For code 1 it needs userid, headimg and loginname, and returns null
 * if any is missing. Any other code keeps the code with an empty profile. A missing code, or text
 * that is not JSON, gives null.
 */
package net.talvoria.wengu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import net.talvoria.wengu.AppTestBase;

public class UserModelTest extends AppTestBase {

	@Test
	public void loginConverterReadsTheProfileOnlyForCodeOne() {
		UserModel.LoginObjectConvert convert = new UserModel.LoginObjectConvert();
		// userid maps to the id and loginname to the name.
		UserModel user = (UserModel) convert.convert("{\"code\":1,\"userid\":\"201\",\"headimg\":\"/h/1.png\",\"loginname\":\"13909824854\"}");
		assertEquals(1, user.getCode());
		assertEquals("201", user.getId());
		assertEquals("/h/1.png", user.getHeadimg());
		assertEquals("13909824854", user.getName());

		// a rejected login keeps its code and an empty profile
		UserModel rejected = (UserModel) convert.convert("{\"code\":5,\"userid\":\"201\"}");
		assertEquals(5, rejected.getCode());
		assertEquals("", rejected.getId());
		assertEquals("", rejected.getName());

		// code 1 with a profile field missing, no code at all, or no JSON: no model
		assertNull(convert.convert("{\"code\":1,\"userid\":\"201\",\"loginname\":\"13909824854\"}"));
		assertNull(convert.convert("{\"userid\":\"201\"}"));
		assertNull(convert.convert("no such path"));
	}
}
