/*
 * Stand-in for Google Play services (not available here): only the members this project calls.
 */
package com.google.android.gms.common.api;

/** Connection failure callback. */
public interface i {
    void a(com.google.android.gms.common.a result);
}
