package com.obdavik.tech.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
	public void addingMinutesWrapsPastMidnight() {
		assertEquals("00:10", m_time.addMinutes("23:50", 20));
		assertEquals("10:59", m_time.addMinutes("09:00", 119));
	}

	@Test
	public void unparsableTimesGiveTheDefaults() {
		assertEquals("00:00", m_time.addMinutes("noon", 5));
		assertFalse(m_time.isAAfterB("later", "09:00"));
		assertFalse(m_time.isABeforeB("09:00", "sooner"));
		assertFalse(m_time.areEqual("now", "now"));
	}

	@Test
	public void timesCompareByHourAndMinute() {
		assertTrue(m_time.isAAfterB("10:00", "09:59"));
		assertFalse(m_time.isAAfterB("09:59", "10:00"));
		assertTrue(m_time.isABeforeB("09:59", "10:00"));
		assertTrue(m_time.areEqual("7:05", "07:05"));
	}
}
