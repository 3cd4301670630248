/*
 * Hooks the sign-in activity calls around sign-in, sign-out and leaderboard screens, passing on
 * screen result codes.
 */
package torrozo.software.signin;

public interface SignInCallbacks {

	/**
	 * Called when a leaderboard is requested while the client is not connected.
	 */
	void onSignInRequired();
	void onBeforeSignIn();
	void onBeforeShowLeaderboard();
	void onSignedIn();
	void onSignedOut();
	
	void onAllLeaderboardsResult(int resultCode);
	void onLeaderboardResult(int resultCode);
}
