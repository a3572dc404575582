/*
 * Tests DateFormatUtils: feed times just under an hour old still give non-empty text, and parsing
 * and formatting date-times stays correct when several threads call it at once.
 */
package com.elsaria.minerva.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.ArrayList;
import java.util.List;

public class DateFormatUtilsTest {

    @Test
    public void feedTimesBetween45MinutesAndAnHourShowSomething() {
        // Fifty minutes falls between the 45-minute and one-hour limits that the test name refers
        // to.
        Date fiftyMinutesAgo = new Date(System.currentTimeMillis() - 50 * 60 * 1000);
        assertFalse(DateFormatUtils.formatFeedTime(fiftyMinutesAgo).isEmpty());
        assertFalse(DateFormatUtils.formatFeedDateTime(fiftyMinutesAgo).isEmpty());
    }

    @Test
    public void dateTimesParsedOnSeveralThreadsAtOnceStayRight() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            // Each thread gets a different text: t=0 gives "2026-01-10 00:30:00" and t=3 gives
            // "2026-04-13 03:33:00".
            final String text = "2026-0" + (t + 1) + "-1" + t + " 0" + t + ":3" + t + ":00";
            results.add(pool.submit(() -> {
                for (int i = 0; i < 2000; i++) {
                    // A round trip that does not match, or an exception, shows interference
                    // between the threads.
                    if (!text.equals(DateFormatUtils.formatDateTime(DateFormatUtils.parseDateTime(text)))) return false;
                }
                return true;
            }));
        }
        // result.get() also rethrows any exception from a thread, wrapped in ExecutionException,
        // which fails the test.
        for (Future<Boolean> result : results) assertEquals(true, result.get());
        pool.shutdown();
    }
}
