/*
 * Stand-in for the Google Mobile Ads view (not available here): an empty view that takes a request
 * and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** a(request) loads, a() destroys, b() pauses, c() resumes. */
public class AdView extends View {
    public boolean loaded, paused, destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only sets a flag; the real AdView fetches and shows an ad.
     */
    public void a(d_2 request) {
        loaded = true;
    }

    public void a() {
        destroyed = true;
    }

    public void b() {
        paused = true;
    }

    public void c() {
        paused = false;
    }
}
