/*
 * Click handler that disconnects the activity's client if connected or connecting, then shows the
 * signed-out UI.
 */
package torrozo.software.signin;

import android.view.View;

class SignOutButtonListener implements View.OnClickListener {
	final SignInActivity activity;

	SignOutButtonListener(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.signOut();
	}
}
