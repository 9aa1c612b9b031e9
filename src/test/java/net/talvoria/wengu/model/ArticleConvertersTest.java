/*
 * Tests the article converters: the feed converter, the detail converter and the two collection
 * converters. Each reads its own JSON shape and returns null when a required field is missing or
 * the text is not JSON.
 */
package net.talvoria.wengu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import net.talvoria.wengu.AppTestBase;

public class ArticleConvertersTest extends AppTestBase {

	/**
	 * These fields are shared by every article shape; each case appends its own id and flags.
	 */
	private static final String ITEM = "\"content\":\"c\",\"createtime\":\"2025-06-22 08:00:00\",\"title\":\"t\",\"type\":3";

	@Test
	public void feedConverterMapsIdAndMarksAnUpdateOnlyForAnUnreadArticle() {
		SpercialModelObj.SpecialObjectConvert feed = new SpercialModelObj.SpecialObjectConvert();
		SpercialModelObj obj = (SpercialModelObj) feed.convert("{\"code\":1,\"data\":[{" + ITEM + ",\"id\":\"7\",\"istop\":0,\"viewed\":1},{"
				+ ITEM + ",\"id\":\"8\",\"istop\":1,\"viewed\":0}]}");
		assertEquals(1, obj.getCode());
		// The feed's id key is stored as the information id.
		assertEquals("8", obj.getCm().get(1).getInfomationid());
		assertEquals(3, obj.getCm().get(1).getType());
		assertEquals(0, obj.getCm().get(1).getViewed());
		// isupdate is set because the second article has viewed 0; with only a read article it
		// stays false.
		assertTrue(obj.isIsupdate());
		assertFalse(((SpercialModelObj) feed.convert("{\"code\":1,\"data\":[{" + ITEM + ",\"id\":\"7\",\"istop\":0,\"viewed\":1}]}")).isIsupdate());
		// every field is required; a reply that is not JSON gives nothing
		assertNull(feed.convert("{\"code\":1,\"data\":[{" + ITEM + ",\"id\":\"7\",\"istop\":0}]}"));
		assertNull(feed.convert("<html>"));
	}

	@Test
	public void detailAndListConvertersReadTheirOwnShapes() {
		SpercialDetailModel d = ((SpercialDetailModelObj) new SpercialDetailModelObj.SpecialDetailObjectConvert()
				.convert("{\"code\":1,\"data\":{" + ITEM + ",\"id\":\"7\",\"istop\":0}}")).getCm();
		assertEquals("c", d.getContent());
		assertEquals("t", d.getTitle());
		assertEquals(3, d.getType());
		// an unknown article: code without data
		assertNull(new SpercialDetailModelObj.SpecialDetailObjectConvert().convert("{\"code\":2}"));

		// A favourite carries infomationid and favoritetime; the list keeps the article's
		// createtime, not favoritetime.
		String favourite = "{\"code\":1,\"data\":[{" + ITEM + ",\"infomationid\":\"7\",\"favoritetime\":\"2025-06-23 08:00:00\",\"userid\":\"\"}]}";
		String hit = "{\"code\":1,\"data\":[{" + ITEM + ",\"id\":\"9\"}]}";
		CollectModelObj lists = (CollectModelObj) new CollectModelObj.FavoriteObjectConvert().convert(favourite);
		assertEquals("7", lists.getCm().get(0).getInfomationid());
		assertEquals("2025-06-22 08:00:00", lists.getCm().get(0).getCreatetime());
		assertEquals("9", ((CollectModelObj) new CollectModelObj.CObjectConvert().convert(hit)).getCm().get(0).getInfomationid());
		// each reads only its own id key
		assertNull(new CollectModelObj.FavoriteObjectConvert().convert(hit));
		assertNull(new CollectModelObj.CObjectConvert().convert(favourite));
	}
}
