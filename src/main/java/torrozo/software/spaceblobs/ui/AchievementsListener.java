/*
 * Click handler on the main menu. It first pins the activity to its current landscape or portrait
 * orientation. It then starts the activity that g.a yields for the sign-in activity's apiClient,
 * with request code 0.
 */
package torrozo.software.spaceblobs.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import torrozo.software.signin.SignInActivity;

class AchievementsListener implements View.OnClickListener {

    final MainMenuFragment owner;

    private final SignInActivity gamesActivity;

    AchievementsListener(MainMenuFragment owner, SignInActivity gamesActivity) {
        this.owner = owner;

        this.gamesActivity = gamesActivity;
    }

    @Override
    public void onClick(View v) {
        // MainMenuFragment.onActivityResult releases this lock to SCREEN_ORIENTATION_USER when
        // request code 0 comes back.
        owner.getActivity().setRequestedOrientation(owner.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        owner.startActivityForResult(com.google.android.gms.games.c.g.a(gamesActivity.apiClient), 0);
    }
}
