/*
 * Carries a context and a message until run, which shows them as a short toast on whichever thread
 * calls it.
 */
package torrozo.software.ui;

import android.content.Context;
import android.widget.Toast;

class ToastRunnable implements Runnable
{
    ToastRunnable(Context inContext, String inMessage)
    {
        context = inContext;
        message = inMessage;
    }

    @Override
    public void run()
    {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private final Context context;
    private final String message;
}
