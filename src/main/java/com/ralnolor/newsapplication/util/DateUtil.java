package com.ralnolor.newsapplication.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /** The day on which this process first asked. */
    private static final String FIRST_DAY = DAY.format(new Date());

    /**
     * Whether it is still the day on which the process first asked. The callers ask right after
     * the server has reported today's sign-in, so this holds unless the app stayed open past
     * midnight, when that report belongs to the day before.
     */
    public static boolean isToday() {
        return FIRST_DAY.equals(DAY.format(new Date()));
    }
}
