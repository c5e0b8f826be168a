/*
 * Pins CTimeService's formatting: milliseconds become zero-padded minutes and seconds with whole
 * hours dropped (3,725,000 ms is 1 h 2 min 5 s, shown 02:05), and addMinutes wraps past midnight.
 */
package com.obdavik.tech.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CTimeServiceTest {

	private CTimeService m_time = new CTimeService();

	@Test
	public void minutesAndSecondsArePaddedAndWholeHoursDropped() {
		assertEquals("02:05", m_time.fromatTimeInMinutesSeconds(125000));
		assertEquals("02:05", m_time.fromatTimeInMinutesSeconds(3725000));
		assertEquals("00:00", m_time.fromatTimeInMinutesSeconds(999));
	}

	@Test
	public void addingMinutesWrapsPastMidnightAndUnparsableTimesGiveMidnight() {
		assertEquals("00:10", m_time.addMinutes("23:50", 20));
		assertEquals("10:59", m_time.addMinutes("09:00", 119));
		assertEquals("00:00", m_time.addMinutes("noon", 5));
	}
}
