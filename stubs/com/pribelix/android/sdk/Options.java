/*
 * Stand-in for the PribeLix SDK, which no registry serves: the options that init takes.
 */
package com.pribelix.android.sdk;

public class Options {
    public String appKey;
    public String gcmSenderId;
    public int appIcon;
    public int appIconSilhouette;
    public int appIconBackgroundColor;
}
