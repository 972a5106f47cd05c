/*
 * Checks DateUtils' text for second and millisecond timestamps under a fixed Asia/Shanghai default
 * zone, set before each test and restored after, so the expected strings hold on any machine.
 */
package cn.galvavex.mymedbanks.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateUtilsTest {

    private TimeZone defaultZone;

    @Before
    public void setUp() {
        defaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    /**
     * Server days come in seconds; the picked day is read back as yyyy-MM-dd (AddContractActivity).
     */
    @Test
    public void dayInSecondsShowsAsDateThatReadsBackToThatDay() throws Exception {
        String shown = DateUtils.formatDate(1500000000L);

        assertEquals("2017-07-14", shown);
        Date readBack = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(shown);
        // 1500000000 s is 10:40 in Shanghai (UTC+8), so that day's midnight is 38400 s earlier:
        // 1500000000 - 38400 = 1499961600.
        assertEquals(1499961600L, readBack.getTime() / 1000);
    }

    @Test
    public void refreshTimeAndMessageTimeShowMinutes() {
        // The Date overload takes milliseconds; the extra 123 ms fall below the minute and do not
        // show.
        assertEquals("2017-07-14 10:40", DateUtils.formatDate(new Date(1500000000123L)));
        assertEquals("2017-07-14 10:40", DateUtils.formatTime(1500000000L));
    }
}
