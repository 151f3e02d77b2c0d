package com.calvodex.meuserconf.utils;

import java.util.Date;

/**
 * Small helpers shared by the agenda screens.
 */
public class CommonUtils {

    /**
     * The number of calendar days an event spans, both ends included: a one-day event gives 1.
     */
    public static int getDaysCount(Date start, Date end) {
        return DateUtils.getDayDiff(start, end) + 1;
    }

    /**
     * Splits a comma-separated list such as "201, 202" into its trimmed items.
     */
    public static String[] getStringArray(String csv) {
        String[] items = csv.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }
}
