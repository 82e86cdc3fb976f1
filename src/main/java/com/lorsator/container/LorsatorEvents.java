/*
 * Wraps an event name and tests it against the known event names. The name is lower-cased in the
 * constructor. Every constant compared here is lower-case, so matching ignores the case of the
 * input.
 */
package com.lorsator.container;

public class LorsatorEvents {
    public static final String EVENT_LOGIN = "event_login";
    public static final String EVENT_AUTO_LOGIN = "event_auto_login";
    /**
     * Uses hyphens inside some words, unlike the other names, and must match the incoming text
     * exactly after lower-casing.
     */
    public static final String EVENT_FIRST_TIME_DEPOSIT = "event_first-time-deposit";
    public static final String EVENT_REGISTRATION = "event_registration";
    public static final String EVENT_PURCHASE_LOTTERY_TICKET = "event_purchase_lottery-ticket";
    public static final String EVENT_PURCHASE_SCRATCHCARD = "event_purchase_scratchcard";
    public static final String EVENT_INVITE_FRIENDS = "event_invite_friends";
    public static final String EVENT_UPDATE_INFO = "update_info";
    public static final String EVENT_REMOVE_SPLASH_SCREEN = "remove_splash_screen";

    public static final String PARAMETER_LOTTERY_TYPE = "type";

    public static final String LOTTERY_EUROMILLIONS = "euromillions";
    public static final String LOTTERY_EUROJACKPOT = "eurojackpot";
    public static final String LOTTERY_MEGAMILLIONS = "megamillions";
    public static final String LOTTERY_POWERBALL = "powerball";

    private String event = "";

    public LorsatorEvents(String event) {
        // For example, "EVENT_LOGIN" becomes "event_login" and isLogin returns true. A null name
        // throws NullPointerException here.
        this.event = event.toLowerCase();
    }

    public String getEvent() { return event; }

    /**
     * contentEquals needs an exact match, so names with extra spaces or suffixes fail every check.
     */
    public boolean isLogin() { return event.contentEquals(EVENT_LOGIN); }
    public boolean isAutoLogin() { return event.contentEquals(EVENT_AUTO_LOGIN); }
    public boolean isFirstTimeDeposit() { return event.contentEquals(EVENT_FIRST_TIME_DEPOSIT); }
    public boolean isRegistration() { return event.contentEquals(EVENT_REGISTRATION); }
    public boolean isPurchaseLotteryTicket() { return event.contentEquals(EVENT_PURCHASE_LOTTERY_TICKET); }
    public boolean isPurchaseScratchcard() { return event.contentEquals(EVENT_PURCHASE_SCRATCHCARD); }
    public boolean isInviteFriends() { return event.contentEquals(EVENT_INVITE_FRIENDS); }
    public boolean isUpdateInfo() { return event.contentEquals(EVENT_UPDATE_INFO); }
    public boolean isRemoveSplashScreen() { return event.contentEquals(EVENT_REMOVE_SPLASH_SCREEN); }
}
