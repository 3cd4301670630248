/*
 * Score screen shown after a game. It displays the final score with digit grouping, a flavor line
 * chosen by score threshold, and a banner ad whose lifecycle follows the fragment. On creation it
 * registers as the SignInActivity's callbacks, submits the engine's score to board 1 for normal
 * mode or 2 otherwise, binds the sign-in views and starts sign-in. On resume it asks for a name
 * when the game produced a rank, no name is set yet and the player is not signed in. Orientation
 * locking and achievement sending follow the same steps as the main menu.
 */
package torrozo.software.spaceblobs.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.d_2;

import java.util.Locale;

import torrozo.software.signin.SignInActivity;
import torrozo.software.signin.SignInCallbacks;
import torrozo.software.spaceblobs.R;
import torrozo.software.spaceblobs.engine.GameEngine;
import torrozo.software.spaceblobs.model.GameState2;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.model.HighScores;
import torrozo.software.spaceblobs.model.ScoreEntry;

public class ScoreFragment extends Fragment implements SignInCallbacks{


    private GameEngine host;
    /**
     * Entry built by StartGameRunnable; its score drives the displayed number and the flavor text.
     */
    private ScoreEntry result;
    /**
     * The value returned by HighScores.addScore. A value of -1 suppresses the automatic name
     * prompt in onResume.
     */
    int rank;
    /**
     * Selects leaderboard 1 for PLAYING_NORMAL and 2 for any other mode.
     */
    GameState2 mode;

    /**
     * Looked up in onCreateView. onPause, onResume and onDestroy call b, c and a on it, so those
     * hooks depend on the view having been created.
     */
    private AdView adView;

    public ScoreFragment(GameEngine host, ScoreEntry result, int rank, GameState2 mode) {
        this.host = host;
        this.result = result;
        this.rank = rank;

        this.mode = mode;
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

    /**
     * Shared by the automatic prompt in onResume and the Change Name button. The field is
     * prefilled with the stored playerName and fully selected, so typing replaces it.
     */
    protected void showNameDialog(String title) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(title);
        alert.setMessage("Enter Name:");

        final EditText editText = new EditText(getActivity());
        // Caps input at 16 characters.
        InputFilter filter = new InputFilter.LengthFilter(16);

        editText.setFilters(new InputFilter[] {filter});
        editText.setText(HighScores.getInstance().playerName);
        editText.selectAll();

        alert.setView(editText);

        // Only a positive button is set; NameDialogClickListener handles the entered text.
        alert.setPositiveButton("OK", new NameDialogClickListener(this, editText));
        alert.show();
    }

    @Override
    public void onSignedOut() {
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

        // Same sending as MainMenuFragment.onSignedIn. Indexes below 18 pass only the id, the rest
        // pass the pending count too, and each sent entry is reset to 0. Nothing is sent while
        // client.c() is false.
        for (int i = 0; i < GameState.achievementCounts.length; i++) {
            if (GameState.achievementCounts[i] > 0) {
                if (client.c()) {
                    if (i < 18) {
                        com.google.android.gms.games.c.g.a(client, ids[i]);
                    } else {
                        com.google.android.gms.games.c.g.a(client, ids[i], GameState.achievementCounts[i]);
                    }
                    GameState.achievementCounts[i] = 0;
                }
            }
        }

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onBeforeShowLeaderboard() {
        getActivity().setRequestedOrientation(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onBeforeSignIn() {
        getActivity().setRequestedOrientation(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reconstruct the fragment with the new params
        FragmentTransaction f = getFragmentManager().beginTransaction();
        f.remove(this);

        f.add(R.id.activityMain, new ScoreFragment(host, result, rank, mode));
        f.addToBackStack("Reconfigured Fragment");
        f.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_score, container, false);

        final SignInActivity gamesActivity = (SignInActivity) getActivity();

        Button mainMenuButton = (Button) v.findViewById(R.id.buttonMainMenu);
        // An alpha of 215 makes these buttons more translucent than the main menu's 235.
        mainMenuButton.getBackground().setAlpha(215);
        mainMenuButton.setOnClickListener(new ScoreMainMenuListener(this));

        Button changeName = (Button) v.findViewById(R.id.buttonChangeName);
        changeName.getBackground().setAlpha(215);
        changeName.setOnClickListener(new ChangeNameListener(this));

        TextView score = (TextView) v.findViewById(R.id.textViewScore);
        // Locale.US grouping shows 52000 as "52,000" on any device.
        score.setText(String.valueOf(String.format(Locale.US, "%,d", this.result.score)));

        String[] lines = getResources().getStringArray(R.array.flavor_text);
        TextView flavorText = (TextView) v.findViewById(R.id.textViewFlavor);
        flavorText.setVisibility(View.VISIBLE);

        // Thresholds are checked from highest down, each strictly greater than its bound. So
        // 300,000 picks lines[1], exactly 250,000 falls to lines[2], and 15,000 or less hides the
        // view. flavor_text needs at least five entries.
        if (result.score > 1000000) {
            flavorText.setText(lines[0]);
        } else if (result.score > 250000) {
            flavorText.setText(lines[1]);
        } else if (result.score > 75000) {
            flavorText.setText(lines[2]);
        } else if (result.score > 33000) {
            flavorText.setText(lines[3]);
        } else if (result.score > 15000) {
            flavorText.setText(lines[4]);
        } else {
            flavorText.setVisibility(View.GONE);
        }

        adView = (AdView) v.findViewById(R.id.adView);
        adView.a(new d_2().a());

        Button signInButton = (Button) v.findViewById(R.id.buttonSignIn);
        signInButton.getBackground().setAlpha(215);

        Button signOutButton = (Button) v.findViewById(R.id.buttonSignOut);
        signOutButton.getBackground().setAlpha(215);

        Button leaderboardsButton = (Button) v.findViewById(R.id.buttonLeaderboard);
        leaderboardsButton.getBackground().setAlpha(215);

        TextView leaderboardsDisabledView = (TextView) v.findViewById(R.id.textViewLeaderboardsDisabled);

        gamesActivity.setCallbacks(this);
        // Board 1 is used for PLAYING_NORMAL and 2 for any other mode. The submitted value is
        // taken from host.state.score, not result.score.
        gamesActivity.submitScore(mode == GameState2.PLAYING_NORMAL ? 1 : 2, this.host.state.score);
        ((SignInActivity) getActivity()).bindViews(signInButton, signOutButton, leaderboardsButton, leaderboardsDisabledView);

        gamesActivity.startSignIn();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adView.a();
    }

    @Override
    public void onPause() {
        super.onPause();
        adView.b();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.c();

        final SignInActivity activity = (SignInActivity) getActivity();
        // A rank of -1 never prompts. Otherwise the dialog appears while no name is set and the
        // player is signed out, and because this runs on every resume it can reappear until
        // nameSet becomes true.
        if (rank != -1 && !HighScores.getInstance().nameSet && !activity.isSignedIn()) {
            showNameDialog("New High Score!");
        }
    }
}
