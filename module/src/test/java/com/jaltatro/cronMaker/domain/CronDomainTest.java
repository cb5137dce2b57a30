/*
 * Checks CronCalculator with a daily noon expression and a start at 10:30 on the 1st. It expects
 * three runs: the first at noon that same day, and the next one day, or 86,400,000 ms, later. A
 * count of 0 gives an empty list, and a malformed expression throws.
 */
package com.jaltatro.cronMaker.domain;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class CronDomainTest {

    @Test
    void calculatesNextRunsAndRejectsBadExpression() {
        Date start = new GregorianCalendar(2030, Calendar.JANUARY, 1, 10, 30).getTime();
        List<Date> runs = CronCalculator.getInstance().calcNextRuns("0 0 12 1/1 * ? *", start, 3);
        assertEquals(3, runs.size());
        Calendar first = new GregorianCalendar();
        first.setTime(runs.get(0));
        assertEquals(12, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, first.get(Calendar.DAY_OF_MONTH));
        assertEquals(24L * 3600 * 1000, runs.get(1).getTime() - runs.get(0).getTime());
        assertTrue(CronCalculator.getInstance().calcNextRuns("0 0 12 1/1 * ? *", start, 0).isEmpty());
        assertThrows(RuntimeException.class, () -> CronCalculator.getInstance().calcNextRuns("x 0 12", start, 1));
    }
}
