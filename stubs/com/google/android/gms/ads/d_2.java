/*
 * Stand-in for the Google Mobile Ads request builder (not available here).
 */
package com.google.android.gms.ads;

/** Request builder: a() builds the request. */
public class d_2 {
    public d_2 a() {
        return this;
    }
}
