/*
 * Stand-in for Google Play services (not available here): only the members this project calls.
 */
package com.google.android.gms.games.b;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.m;

/** Sign-in result: b() gives its status, which may need a resolution. */
public class b implements m {
    public static class a {
        public boolean e() {
            return false;
        }

        public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        }
    }

    private final a status = new a();

    public a b() {
        return status;
    }
}
