// Stand-in for the crash-reporting service's Crashlytics kit, which can't be had here.
package com.crashlytics.android;

/**
 * Empty, unlike the real kit.
 */
public class Crashlytics {
}
