/*
 * Stand-in for Google Play services (not available here): only the members this project calls.
 */
package com.google.android.gms.common.api;

import android.os.Bundle;

/** Connection callbacks: a_ on connect, a on suspension. */
public interface h {
    void a_(Bundle bundle);

    void a(int cause);
}
