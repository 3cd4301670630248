/*
 * Stand-in for Google Play services (not available here): only the members this project calls.
 */
package com.google.android.gms.common.api;

import android.content.Context;

/** Builder of the games client. */
public class g {
    private h connection;

    public g(Context context) {
    }

    public g a(Object apiOrScope) {
        return this;
    }

    public g a(h connection) {
        this.connection = connection;
        return this;
    }

    /**
     * Ignores the failure listener, which the real builder registers.
     */
    public g a(i failure) {
        return this;
    }

    public f b() {
        return new f(connection);
    }
}
