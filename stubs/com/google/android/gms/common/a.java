/*
 * Stand-in for Google Play services (not available here): only the members this project calls.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/** Connection result: a() has a resolution, a(Activity, int) starts it, b() the error code. */
public class a {
    private final int errorCode;

    public a(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean a() {
        return false;
    }

    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }

    public int b() {
        return errorCode;
    }
}
