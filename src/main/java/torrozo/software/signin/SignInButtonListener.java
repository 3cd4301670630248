/*
 * Click handler that notifies the callbacks, then connects the activity's client or refreshes the
 * signed-in UI if already connected.
 */
package torrozo.software.signin;

import android.view.View;

class SignInButtonListener implements View.OnClickListener{
	final SignInActivity activity;
	
	SignInButtonListener(SignInActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		// setCallbacks must run before a click, since this call has no null check.
		activity.callbacks.onBeforeSignIn();
		activity.signIn();
	}
	

}
