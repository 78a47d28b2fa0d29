/*
 * Checks ADTimeStamp.valueOf with a worked value.
 */
package br.com.pelnenia.security.provider.ad;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class ADTimeStampTest {

	/**
	 * 946684800000 ms plus the 11644473600000 ms offset is 12591158400000 ms, and multiplying by
	 * 10000 gives the expected 100 ns count.
	 */
	@Test
	public void countsHundredNanosecondsSince1601() {
		// 2000-01-01T00:00:00Z
		assertEquals(125911584000000000L, ADTimeStamp.valueOf(new Date(946684800000L)));
	}
}
