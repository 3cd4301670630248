/*
 * Stand-in for Google Play services (not available here): only the members this project calls.
 */
package com.google.android.gms.common.api;

import android.os.Bundle;

/** Games client: a() connects, b() disconnects, c() is connected, d() is connecting. */
public class f {
    private final h connection;
    private boolean connected;

    f(h connection) {
        this.connection = connection;
    }

    /**
     * Connects and calls back at once, unlike the asynchronous real client.
     */
    public void a() {
        connected = true;
        if (connection != null) {
            connection.a_(new Bundle());
        }
    }

    public void b() {
        connected = false;
    }

    public boolean c() {
        return connected;
    }

    public boolean d() {
        return false;
    }
}
