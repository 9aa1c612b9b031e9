/*
 * Tests the two adviser converters and the lookup by id. The adviser converter builds a preview
 * URL from the picture id and the device's Android ID, and adds 5000 to the answer count. It drops
 * any record with a missing field. The user converter maps user fields onto the same adviser
 * model.
 */
package net.talvoria.wengu.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.tools.util.DeviceInfo;

public class InvestmentAdviserModelTest extends AppTestBase {

	/**
	 * A complete adviser record; removing any one field from it gives a record the converter
	 * drops.
	 */
	private static final String ADVISER = "{'id':'7','certificatenumber':'S1','companyid':'c1','description':'d','name':'甲','answernum':12,"
			+ "'picture':'p7','sortnum':1,'recommend':1,'simpleintroduce':'s','companyname':'某证券','praisenum':3,'badnum':2,'title':'投资顾问'}";

	@Test
	public void adviserConverterBuildsThePictureUrlAddsFiveThousandAnswersAndDropsIncompleteRecords() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The same record without title, so only the complete one must survive.
		String partial = ADVISER.replace(",'title':'投资顾问'", "");
		List<?> l = new InvestmentAdviserModel.InvestmentAdviserArrayConvert(ctx).convert("{'data':[" + ADVISER + "," + partial + "]}");
		assertEquals(1, l.size());
		InvestmentAdviserModel m = (InvestmentAdviserModel) l.get(0);
		assertEquals("http://api.stockapp.example/api/viewimage/previewImage?imageid=p7&androidid=" + DeviceInfo.instance(ctx).androidID + "&userid=", m.getPicture());
		// The record's 12 answers plus 5000 gives 5012.
		assertEquals(5012, (int) m.getAnswernum());
		assertEquals("甲", m.getName());
		assertEquals("某证券", m.getCompanyname());
		assertEquals(2, m.getBadnum());
	}

	@Test
	public void oneAdviserIsFoundByIdBeforeAnyListWasLoaded() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Clearing the static context field shows the lookup works with no earlier list load
		// having set it.
		InvestmentAdviserModel.contrext = null;
		InvestmentAdviserModel m = InvestmentAdviserModel.findById("101", ctx);
		assertEquals("王建国", m.getName());
		assertEquals("http://api.stockapp.example/api/viewimage/previewImage?imageid=adv101&androidid=" + DeviceInfo.instance(ctx).androidID + "&userid=", m.getPicture());
	}

	@Test
	public void userConverterMapsTheLoginNameAndQuestionCountAndKeepsTheHeadImage() {
		String user = "{'id':'201','nickname':'股友201','loginname':'13909824854','headimg':'/upload/head/u201.png','questionnum':3}";
		// The second copy lacks questionnum and is dropped.
		List<?> l = new InvestmentAdviserModel.UserAdviserArrayConvert().convert("{'data':[" + user + "," + user.replace(",'questionnum':3", "") + "]}");
		assertEquals(1, l.size());
		InvestmentAdviserModel m = (InvestmentAdviserModel) l.get(0);
		assertEquals("201", m.getId());
		// loginname fills both name and description, nickname goes into certificatenumber, and
		// headimg is kept as is with no URL built. questionnum becomes the answer count without
		// the 5000.
		assertEquals("13909824854", m.getName());
		assertEquals("13909824854", m.getDescription());
		assertEquals("股友201", m.getCertificatenumber());
		assertEquals("/upload/head/u201.png", m.getPicture());
		assertEquals(3, (int) m.getAnswernum());
	}
}
