/*
 * Robolectric shadow that routes Back to the framework's own implementation, so tests see
 * fragments being popped.
 */
package torrozo.software.spaceblobs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Robolectric's Back only finishes the activity; this runs the framework's, which pops fragments. */
@Implements(Activity.class)
public class RealBack extends ShadowActivity
{
	@RealObject
	private Activity activity;

	@Implementation
	protected void onBackPressed()
	{
		// @Direct calls Activity's real onBackPressed and not the shadowed one, so this method
		// does not call itself.
		reflector(ActivityBack.class, activity).onBackPressed();
	}

	@ForType(Activity.class)
	interface ActivityBack
	{
		@Direct
		void onBackPressed();
	}
}
