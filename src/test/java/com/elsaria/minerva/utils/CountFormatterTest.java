/*
 * Checks CountFormatter.format: counts below 10000 appear as is, and larger ones appear in 万 or 亿
 * with one decimal, truncated.
 */
package com.elsaria.minerva.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CountFormatterTest {

    @Test
    public void countsShowAsIsBelowTenThousandThenInWanAndYiRoundedDown() {
        assertEquals("9999", CountFormatter.format(9999));
        assertEquals("1.2万", CountFormatter.format(12345));
        // A zero decimal is dropped: 2万, not 2.0万.
        assertEquals("2万", CountFormatter.format(20000));
        // 19999 gives 1.9万, not 2.0万, so the decimal is cut off rather than rounded.
        assertEquals("1.9万", CountFormatter.format(19999));
        assertEquals("9999.9万", CountFormatter.format(99999999));
        assertEquals("1.5亿", CountFormatter.format(150000000));
    }
}
