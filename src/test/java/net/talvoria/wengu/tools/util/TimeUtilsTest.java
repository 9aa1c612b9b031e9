/*
 * Checks TimeUtils both ways: getTime turns a millisecond string into a yyyy-MM-dd HH:mm:ss stamp
 * and returns empty for a plain date string, while countTime compares two stamps by their seconds
 * fields alone.
 */
package net.talvoria.wengu.tools.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;

import org.junit.Test;

import net.talvoria.wengu.AppTestBase;

public class TimeUtilsTest extends AppTestBase {

	@Test
	public void formatsMillisAndCountsOnlyTheSecondsPartOfADifference() throws Exception {
		long ms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2025-06-01 09:30:05").getTime();
		assertEquals("2025-06-01 09:30:05", TimeUtils.getTime(ms + ""));
		assertEquals("", TimeUtils.getTime("2025-06-01"));

		assertEquals(45, TimeUtils.countTime("2025-06-01 10:01:45", "2025-06-01 10:00:00"));
		// The stamps are a day apart and still give 20, because only the seconds fields count: 20
		// minus 0.
		assertEquals(20, TimeUtils.countTime("2025-06-02 10:00:20", "2025-06-01 10:00:00"));
		// QuestionInfoFragment hands it millisecond strings, which it cannot parse.
		assertEquals(0, TimeUtils.countTime(ms + 40000 + "", ms + ""));
	}
}
