/*
 * Main menu screen. Its buttons start a normal or survival game on the shared GameEngine, resume a
 * stopped game, or open settings. It also acts as the SignInCallbacks target of the hosting
 * SignInActivity: on each resume it registers itself, hands over the sign-in, sign-out and
 * leaderboard views, and starts sign-in. Before sign-in, a leaderboard or achievements it pins the
 * current orientation, and the result callbacks release it to SCREEN_ORIENTATION_USER. On sign-in
 * it sends the pending achievement counts held in GameState and enables the achievements button.
 */
package torrozo.software.spaceblobs.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import torrozo.software.signin.SignInActivity;
import torrozo.software.signin.SignInCallbacks;
import torrozo.software.spaceblobs.R;
import torrozo.software.spaceblobs.engine.GameEngine;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.model.Settings;

public class MainMenuFragment extends Fragment implements SignInCallbacks {

    /**
     * Shared with the button listeners, which call start, startNormal or startSurvival on it. It
     * is also passed to each replacement MainMenuFragment and to SettingsFragment.
     */
    GameEngine host;
    /**
     * Assigned in onResume, which is also where this fragment registers as the callbacks. The
     * sign-in and sign-out callbacks therefore find it set.
     */
    private Button achievementsButton;

    public MainMenuFragment(GameEngine host) {
        this.host = host;
    }

    @Override
    public void onSignInRequired() {
        FragmentTransaction f = getFragmentManager().beginTransaction();
        f.remove(this);

        f.add(R.id.activityMain, new LocalLeaderboardFragment());
        f.addToBackStack("Load LocalLeaderboard");
        f.commit();
    }

    @Override
    public void onAllLeaderboardsResult(int responseCode) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onSignedOut() {
        // Achievements need a signed-in client, so the button is turned off here. The orientation
        // lock from onBeforeSignIn is released as well.
        achievementsButton.setEnabled(false);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onLeaderboardResult(int code) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onSignedIn() {
        com.google.android.gms.common.api.f client = ((SignInActivity) getActivity()).apiClient;
        String[] ids = getResources().getStringArray(R.array.achievement_ids);

        // Progress is sent only when client.c() holds. Otherwise the entry stays positive and is
        // retried on a later sign-in. ids needs at least as many entries as achievementCounts.
        for (int i = 0; i < GameState.achievementCounts.length; i++) {
            if (GameState.achievementCounts[i] > 0) {
                if (client.c()) {
                    // The first 18 indexes are passed with only their id; the rest also pass their
                    // pending count. For example, index 20 with a count of 3 passes ids[20] and 3.
                    if (i < 18) {
                        com.google.android.gms.games.c.g.a(client, ids[i]);
                    } else {
                        com.google.android.gms.games.c.g.a(client, ids[i], GameState.achievementCounts[i]);
                    }
                    // Clearing the entry after it is sent stops the same progress from being sent
                    // again on the next sign-in.
                    GameState.achievementCounts[i] = 0;
                }
            }
        }

        achievementsButton.setEnabled(true);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onBeforeShowLeaderboard() {
        // Pins the activity to whichever of landscape or portrait it is in now, so a rotation
        // cannot rebuild this fragment while the leaderboard is shown. onLeaderboardResult and
        // onAllLeaderboardsResult release the lock.
        getActivity().setRequestedOrientation(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onBeforeSignIn() {
        getActivity().setRequestedOrientation(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Request code 0 is the code AchievementsListener uses, so this releases the lock that
        // listener set.
        if (requestCode == 0) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the menu with the same host so the layout for the new configuration is
        // inflated. No back-stack entry is added, so this swap cannot be popped.
        super.onConfigurationChanged(newConfig);

        // Reconstruct the fragment with the new params
        FragmentTransaction f = getFragmentManager().beginTransaction();
        f.remove(this);

        f.add(R.id.activityMain, new MainMenuFragment(host));
        f.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu, container, false);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();


        // Views are wired here rather than in onCreateView. As a result, listeners, visibility and
        // sign-in binding are redone every time the menu returns to the foreground.
        View v = getView();

        CheckBox seenTutorialCB = (CheckBox) v.findViewById(R.id.checkBoxTutorialEnabled);
        seenTutorialCB.setOnCheckedChangeListener(new TutorialCheckListener(this));
        // The listener is attached before setChecked, so a state change here triggers it and saves
        // the value just read from Settings.
        seenTutorialCB.setChecked(Settings.getInstance().effectsEnabled);

        Button resumeGameButton = (Button) v.findViewById(R.id.buttonResumGame);
        // Resume is offered only while the engine state is stopped.
        resumeGameButton.setVisibility((host.state.stopped) ? View.VISIBLE : View.GONE);
        // An alpha of 235 out of 255 leaves the button backgrounds slightly translucent.
        resumeGameButton.getBackground().setAlpha(235);
        resumeGameButton.setOnClickListener(new ResumeGameListener(this));

        Button newGameButton = (Button) v.findViewById(R.id.buttonNewGame);
        newGameButton.getBackground().setAlpha(235);
        newGameButton.setOnClickListener(new NewGameListener(this));

        Button survivalButton = (Button) v.findViewById(R.id.buttonSurvival);
        survivalButton.getBackground().setAlpha(235);
        survivalButton.setOnClickListener(new SurvivalListener(this));

        Button settingButton = (Button) v.findViewById(R.id.buttonSettings);
        settingButton.getBackground().setAlpha(235);
        settingButton.setOnClickListener(new SettingsListener(this));

        final SignInActivity gamesActivity = (SignInActivity) getActivity();
        achievementsButton = (Button) v.findViewById(R.id.buttonAchievements);
        achievementsButton.getBackground().setAlpha(235);
        achievementsButton.setOnClickListener(new AchievementsListener(this, gamesActivity));

        Button signInButton = (Button) v.findViewById(R.id.buttonSignIn);
        signInButton.getBackground().setAlpha(235);

        Button signOutButton = (Button) v.findViewById(R.id.buttonSignOut);
        signOutButton.getBackground().setAlpha(235);

        Button leaderboardsButton = (Button) v.findViewById(R.id.buttonLeaderboard);
        leaderboardsButton.getBackground().setAlpha(235);

        TextView leaderboardsDisabledView = (TextView) v.findViewById(R.id.textViewLeaderboardsDisabled);

        // The callbacks are set before startSignIn so the sign-in outcome reaches this fragment.
        gamesActivity.setCallbacks(this);
        gamesActivity.bindViews(signInButton, signOutButton, leaderboardsButton, leaderboardsDisabledView);
        gamesActivity.clearLeaderboardIndex();
        gamesActivity.startSignIn();

        // The button starts enabled only when a client exists and its c() returns true. onSignedIn
        // and onSignedOut change it afterwards.
        if (gamesActivity.apiClient != null) {
            achievementsButton.setEnabled(gamesActivity.apiClient.c());
        } else {
            achievementsButton.setEnabled(false);
        }
    }
}
