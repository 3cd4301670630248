package torrozo.software.signin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.g;
import com.google.android.gms.common.api.h;
import com.google.android.gms.common.api.i;
import com.google.android.gms.common.api.m;
import com.google.android.gms.common.api.n;

/**
 * Base activity that keeps the sign-in buttons, the queued score and error resolution in step;
 * subclasses must call bindViews, setCallbacks and setLeaderboardIds.
 */
public abstract class SignInActivity extends Activity implements 
h, i, n {
	/* Client for Google APIs. */
	public f apiClient;

	/* Whether a connection error resolution is in progress. */
	private boolean resolvingError = false;

	/**
	 * -1 means no score is queued, so a score of -1 cannot be held; a newer unsent score replaces
	 * an older one.
	 */
	private long pendingScore = -1;
	/**
	 * A 1-based leaderboard number: leaderboardIds[leaderboardIndex-1] is its id, and -1 means no
	 * board is chosen.
	 */
	int leaderboardIndex;

	protected Button signInButton;
	protected Button signOutButton;
	protected Button leaderboardButton;
	protected TextView statusTextView;
	
	SignInCallbacks callbacks;
	
	private String[] leaderboardIds;

	private void setButtonsEnabled(boolean enabled) {
		if (signInButton != null)
			signInButton.setEnabled(enabled);

		if (signOutButton != null)
			signOutButton.setEnabled(enabled);
	}

	/**
	 * The client is built only when this check returns 0. Until a call succeeds, apiClient stays
	 * null, so signIn, signOut and a(int) must not run.
	 */
	public void startSignIn() {
		// Check that the device is running Google Play Services
		if (com.google.android.gms.common.h.a(this) == 0) {
			setButtonsEnabled(true);
			
			if (statusTextView != null)
				statusTextView.setVisibility(View.GONE);

			// Call the builder to set the callbacks and the desired scopes
			if (apiClient == null) {
				// Built once; later calls, such as after onStop, reuse the same client.
				apiClient = new g(this).a(com.google.android.gms.games.c.c)
						.a(com.google.android.gms.games.c.b) // Sets up the activity to sign in to the Games
								// API
						.a((h) this)
						.a((i) this).b(); // Build and set the apiClient
			}

			if (apiClient.c() || apiClient.d()) {
				// Already signed in or connecting, change UI to signed-in state
				showSignedInUi();
			} else {
				// Not currently connected, so show signed out UI
				showSignedOutUi();
			}
		} else {
			setButtonsEnabled(false);			
			if (statusTextView != null)
				statusTextView.setVisibility(View.VISIBLE);
			
			showSignedOutUi();
		}
	}


	@Override
	public void a(int i1) {
		if (apiClient.c())
			apiClient.b();

		showSignedOutUi();
	}

	/**
	 * leaderboardNumber must be in 1..leaderboardIds.length, because the id is read before any
	 * check. The board is remembered for the queued score and the leaderboard button.
	 */
	public void submitScore(int leaderboardNumber, long score) {
		String leaderboardId = leaderboardIds[leaderboardNumber-1];
		leaderboardIndex = leaderboardNumber;
		if (apiClient != null && apiClient.c()) {
			com.google.android.gms.games.c.i.a(apiClient, leaderboardId, score);

		} else
			pendingScore = score;
	}


	/**
	 * Any view may be null. Every later use checks it, so a screen can bind only some of the
	 * buttons.
	 */
	public void bindViews(Button signInButton, Button signOutButton,
			Button leaderboardButton, TextView statusTextView) {
		this.signInButton = signInButton;
		if (signInButton != null) {
			signInButton.setOnClickListener(new SignInButtonListener(this));
		}

		this.signOutButton = signOutButton;
		if (signOutButton != null) {
			signOutButton.setOnClickListener(new SignOutButtonListener(this));
		}

		this.leaderboardButton = leaderboardButton;
		if (leaderboardButton != null) {
			leaderboardButton
					.setOnClickListener(new LeaderboardButtonListener(this));
		}

		this.statusTextView = statusTextView;
	}


	@Override
	public void a(com.google.android.gms.common.a result) {
		if (result.a()) {
			// Only one resolution runs at a time; the flag is cleared when request 1003 returns or
			// the resolution cannot start.
			if (!resolvingError) {
				resolvingError = true;
				try {
					result.a(this, 1003);
				} catch (IntentSender.SendIntentException e) {
					resolvingError = false;
				}
			}
		} else {
			// Get the error dialog from Google Play Services
			Dialog errorDialog = com.google.android.gms.common.h.a(
					result.b(), this, 1004);
			if (errorDialog != null)
				errorDialog.show();
		}
	}


	@Override
	public void a(m result) {
		handleSignInResult((com.google.android.gms.games.b.b) result);
	}


	public void handleSignInResult(com.google.android.gms.games.b.b result) {
		if (result.b().e() && !resolvingError) {
			resolvingError = true;
			try {
				result.b().a(this, 1003);
			} catch (IntentSender.SendIntentException e) {
				resolvingError = false;
			}
		}
	}
	
	public void setCallbacks(SignInCallbacks callbacks) {
		this.callbacks = callbacks;
	}
	public void setLeaderboardIds(String[] leaderboardIds) {
		this.leaderboardIds = leaderboardIds;
	}


	@Override
	public void a_(Bundle bundle) {
		showSignedInUi();
	}


	protected void signOut() {		
		if (apiClient.c() || apiClient.d())
			apiClient.b();
		
		showSignedOutUi();

	}
	public void showLeaderboard(int leaderboardNumber) {
		if (apiClient != null && apiClient.c()) {
			// Any other value, such as -1 after clearLeaderboardIndex, opens the list of all
			// boards under request 1000.
			if (leaderboardNumber > 0 && leaderboardNumber <= leaderboardIds.length)
				startActivityForResult(com.google.android.gms.games.c.i.a(apiClient, leaderboardIds[leaderboardNumber-1]), 1001);
			else
				startActivityForResult(com.google.android.gms.games.c.i.a(apiClient), 1000);
		} else {
			if (callbacks != null) {
				callbacks.onSignInRequired();
			}
		}
	}


	protected void signIn() {
		if (!apiClient.c()) {
			apiClient.a();
		} else {
			showSignedInUi();
		}
	}


	protected void showSignedInUi() {
		if (signInButton != null)
			signInButton.setVisibility(View.GONE);
		if (signOutButton != null)
			signOutButton.setVisibility(View.VISIBLE);

		// Sends the score queued while disconnected once connected, then clears it even when the
		// index is out of range, which drops it.
		if (pendingScore != -1 && apiClient.c()) {
			if (leaderboardIndex > 0 && leaderboardIndex <= leaderboardIds.length)
				com.google.android.gms.games.c.i.a(apiClient, leaderboardIds[leaderboardIndex-1], pendingScore);
			
			pendingScore = -1;
		}
		
		if (callbacks != null) {
			callbacks.onSignedIn();
		}
	}


	protected void showSignedOutUi() {
		if (signInButton != null)
			signInButton.setVisibility(View.VISIBLE);
		if (signOutButton != null)
			signOutButton.setVisibility(View.GONE);

		if (callbacks != null) {
			callbacks.onSignedOut();
		}
	}
	
	
	public boolean isSignedIn() {
		return apiClient != null && apiClient.c();		
	}
	

	public void clearLeaderboardIndex() {
		leaderboardIndex = -1;		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case 1003:
			resolvingError = false;
			switch (resultCode) {
			case RESULT_OK:
			case 10001:
				if (!apiClient.c() && !apiClient.d())
					apiClient.a();  // Resolution finished, connect again
				break;
			default:
				apiClient.b(); // closes the connection so a new connection can
								// be opened.
				showSignedOutUi();

				// there was an error
				Dialog dialog = com.google.android.gms.common.h.a(
						resultCode, this, 1003);
				if (dialog != null) {
					dialog.show();
				}
			}

			break;
		// callbacks must be set before any leaderboard is shown; it is not null-checked here.
		case 1000:
			callbacks.onAllLeaderboardsResult(resultCode);
			break;
		case 1001:
			callbacks.onLeaderboardResult(resultCode);
			break;
		}
	}


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			// Restores the flag so a recreated activity does not start a second resolution.
			resolvingError = savedInstanceState.getBoolean("KEY_RESOLVING",
					false);
		}
		
		// The hardware volume keys then adjust media volume in this activity.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("KEY_RESOLVING", resolvingError);
	}


	@Override
	protected void onStop() {
		super.onStop();

		if (apiClient != null && (apiClient.c() || apiClient.d()))
			apiClient.b();
	}
}
