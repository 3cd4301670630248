/*
 * Click handler that shows the activity's remembered leaderboard, or every board when none is
 * valid, after notifying the callbacks.
 */
package torrozo.software.signin;

import android.view.View;

class LeaderboardButtonListener implements View.OnClickListener {
	final SignInActivity activity;

	LeaderboardButtonListener(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Callbacks must be set first, since they are used without a null check.
		activity.callbacks.onBeforeShowLeaderboard();
		activity.showLeaderboard(activity.leaderboardIndex);
	}
}
