/*
 * Stand-in for Google Play services (not available here): only the members this project calls.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/** Availability check: 0 means the services are present; no error dialog is offered. */
public class h {
    /**
     * Always 0 here; the real check reports the device's status.
     */
    public static int a(Context context) {
        return 0;
    }

    public static Dialog a(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
