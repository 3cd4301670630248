/*
 * Posts a short toast to the UI thread; the context must be an Activity, or the cast throws.
 */
package torrozo.software.ui;

import android.app.Activity;
import android.content.Context;

public class Notifier
{
    public static void showToast(Context inContext, String inMessage)
    {
        ((Activity)inContext)
                .runOnUiThread(new ToastRunnable(inContext, inMessage));
    }
}
