// Stand-in for Crashlytics (Fabric, not served here): a kit that keeps and reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
