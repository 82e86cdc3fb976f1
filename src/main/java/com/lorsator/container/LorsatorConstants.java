/*
 * Holds the deeplink scheme and the web refresh interval.
 */
package com.lorsator.container;

public class LorsatorConstants {
    public static final String DEEPLINK_SCHEME = "ltl";
    private static final long WEB_REFRESH_TIME_MIN = 20;
    /**
     * 20 × 60 × 1000 = 1,200,000 ms.
     */
    public static final long WEB_REFRESH_TIME_MS = WEB_REFRESH_TIME_MIN * 60 * 1000;
}
