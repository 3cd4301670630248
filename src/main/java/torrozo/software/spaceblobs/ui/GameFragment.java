package torrozo.software.spaceblobs.ui;

import android.app.Fragment;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import torrozo.software.signin.SignInActivity;
import torrozo.software.spaceblobs.R;
import torrozo.software.spaceblobs.engine.GameEngine;
import torrozo.software.spaceblobs.model.AudioListener;
import torrozo.software.spaceblobs.model.BlobEvent;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.model.GameState2;
import torrozo.software.spaceblobs.model.Settings;
import torrozo.software.spaceblobs.model.UiListener;
import torrozo.software.spaceblobs.model.Updatable;
import torrozo.software.spaceblobs.views.GameView;

/**
 * Custom UI that displays the onscreen view.
 * 
 */
public class GameFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener, SoundPool.OnLoadCompleteListener, UiListener, AudioListener, Updatable {
	
	/** Playback rates for the blob hit sound, rising with the combo count. */
	private static final float[] PITCH_STEPS = { 1.00f, 1.03f, 1.06f, 1.09f, 1.12f, 1.15f, 1.18f, 1.21f, 1.24f, 1.27f, 1.30f };
	
	/** Achievement ids */
	private String[] achievementIds;
	
	/** UI feedback for the player */
	TextView loadingText;
	TextView tutorialText;

	// audio playback
	private AudioManager audioManager = null;
	private SoundPool soundPool = null;	
	private MediaPlayer music = null;
	private int[] soundIds = null;
	private int[] soundPriorities = null;
	/** Whether the music should be playing */
	private boolean musicWanted = false;
	/** Set once the audio setup is complete */
	private volatile boolean ready = false;
	/** Volume scale given by the audio focus */
	private float focusVolume = 0.5f;
	/** Music volume set through setVolume */
	private float masterVolume = 0.0f;
	
	/** Check boxes refer to the settings object.  Sound and music can be toggled independant of one another. */
	private CheckBox soundBox;
	private CheckBox musicBox;
	
	/** Shared game engine instance */
	GameEngine engine;
	
	/**
	 * Initialise minimal stuff in the constructor.
	 */
	public GameFragment(GameEngine engine) {
		this.engine = engine;
		
		// Focus volume starts at half and master at zero, so music is silent until setVolume
		// raises it.
		focusVolume = 0.5f;
		masterVolume = 0.0f;
		musicWanted = false;
	}
	
	/**
	 * Keeps the checkboxes in sync with the current user settings.
	 */
	private void refreshCheckBoxes() {
		// A changed checked state fires the listeners attached in onCreateView.
		soundBox.setChecked(Settings.getInstance().soundEnabled);
		musicBox.setChecked(Settings.getInstance().musicEnabled);
	}
	
	/**
	 * Unlocks achievement 13, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement13() {
		SignInActivity main = (SignInActivity) getActivity();
		// The games API is used only when apiClient is set and its c() returns true. Otherwise the
		// local count in GameState is incremented. achievementIds is filled in onCreateView, which
		// must run first.
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[13]);
		} else {
			GameState.achievementCounts[13]++;
		}
	}
	
	/**
	 * Unlocks achievement 14, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement14() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[14]);
		} else {
			GameState.achievementCounts[14]++;
		}
	}
	
	/**
	 * Unlocks achievement 15, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement15() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[15]);
		} else {
			GameState.achievementCounts[15]++;
		}
	}
	
	/**
	 * Unlocks achievement 16, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement16() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[16]);
		} else {
			GameState.achievementCounts[16]++;
		}
	}
	
	/**
	 * Unlocks achievement 17, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement17() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[17]);
		} else {
			GameState.achievementCounts[17]++;
		}
	}
	
	/**
	 * Reports one step of achievement 18, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement18() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			// Same path as the plain unlocks, but passes a count of 1.
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[18], 1);
		} else {
			GameState.achievementCounts[18]++;
		}
	}
	
	/**
	 * Reports one step of achievement 19, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement19() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[19], 1);
		} else {
			GameState.achievementCounts[19]++;
		}
	}
	
	/**
	 * Unlocks achievement 0, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement0() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[0]);
		} else {
			GameState.achievementCounts[0]++;
		}
	}
	
	/**
	 * Unlocks achievement 1, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement1() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[1]);
		} else {
			GameState.achievementCounts[1]++;
		}
	}
	
	/**
	 * Unlocks achievement 2, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement2() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[2]);
		} else {
			GameState.achievementCounts[2]++;
		}
	}
	
	/**
	 * Unlocks achievement 3, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement3() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[3]);
		} else {
			GameState.achievementCounts[3]++;
		}
	}
	
	/**
	 * Unlocks achievement 4, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement4() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[4]);
		} else {
			GameState.achievementCounts[4]++;
		}
	}
	
	/**
	 * Unlocks achievement 5, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement5() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[5]);
		} else {
			GameState.achievementCounts[5]++;
		}
	}
	
	/**
	 * Unlocks achievement 6, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement6() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[6]);
		} else {
			GameState.achievementCounts[6]++;
		}
	}
	
	/**
	 * Unlocks achievement 7, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement7() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[7]);
		} else {
			GameState.achievementCounts[7]++;
		}
	}
	
	/**
	 * Unlocks achievement 8, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement8() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[8]);
		} else {
			GameState.achievementCounts[8]++;
		}
	}
	
	/**
	 * Unlocks achievement 9, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement9() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[9]);
		} else {
			GameState.achievementCounts[9]++;
		}
	}
	
	/**
	 * Unlocks achievement 10, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement10() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[10]);
		} else {
			GameState.achievementCounts[10]++;
		}
	}
	
	/**
	 * Unlocks achievement 11, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement11() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[11]);
		} else {
			GameState.achievementCounts[11]++;
		}
	}
	
	/**
	 * Unlocks achievement 12, or counts it locally when not signed in.
	 */
	@Override
	public void unlockAchievement12() {
		SignInActivity main = (SignInActivity) getActivity();
		if(main.apiClient != null && main.apiClient.c() == true) {
			com.google.android.gms.games.c.g.a(main.apiClient, achievementIds[12]);
		} else {
			GameState.achievementCounts[12]++;
		}
	}

	/** Runs the view update on the UI thread. */
	@Override
	public void update() {
		// Engine callbacks may arrive off the UI thread, so view changes are posted to it.
		getActivity().runOnUiThread(new HideViewRunnable(this));
	}

	/**
	 * Sets the music volume, scaled by the audio focus volume.
	 */
	@Override
	public void setVolume(float volume) {
		// Spins in 1 ms sleeps until onResume sets ready. An interrupt abandons the call, keeps the
		// thread's interrupt set and leaves the volume unchanged.
		while(ready == false) {
			try {
				Thread.sleep(1);
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		
		// masterVolume is kept even when music is null, so later starts reuse it.
		masterVolume = volume;
		if(music != null) {
			// The effective volume is the product, so focus 0.5 and volume 0.8 give 0.4.
			music.setVolume(focusVolume * volume, focusVolume * volume);
		}
	}

	/**
	 * Passes the finished game's score, level and mode to the score screen on the UI thread.
	 */
	@Override
	public void onGameOver(long score, int level, GameState2 mode) {
		// Game events may come from the engine thread, so the UI change is posted to the UI
		// thread.
		getActivity().runOnUiThread(new StartGameRunnable(this, score, level, mode));
	}

	/**
	 * Kick off the music.
	 */
	@Override
	public void playMusic() {
		// await audio setup
		while(ready == false) {
			try {
				Thread.sleep(1);
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		
		// Set even when music is disabled or missing, so resumeAudio knows to start it later.
		musicWanted = true;
		if(music != null && Settings.getInstance().musicEnabled == true && music.isPlaying() == false) {
			// Starting from zero means the track is silent until setVolume is called.
			masterVolume = 0.0f;
			music.setVolume(focusVolume * masterVolume, focusVolume * masterVolume);
			music.start();
		}
		// The optional view is hidden whether or not the music started.
		getActivity().runOnUiThread(new HideOptionalViewRunnable(this));
	}

	/**
	 * Pause the music.
	 */
	@Override
	public void pauseMusic() {
		// await audio setup
		while(ready == false) {
			try {
				Thread.sleep(1);
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		
		// Clearing musicWanted stops resumeAudio from restarting the track.
		musicWanted = false;
		if(music != null && music.isPlaying()) {
			music.pause();
		}
	}

	/**
	 * Resume the sound effects and, if wanted, the music.
	 */
	@Override
	public void resumeAudio() {
		// await audio setup
		while(ready == false) {
			try {
				Thread.sleep(1);
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		
		// Sound streams resume only while sound is enabled, otherwise they stay paused.
		if(Settings.getInstance().soundEnabled == true) {
			soundPool.autoResume();
		}
		
		if(music != null) {
			// Music restarts only if it is enabled, was requested by playMusic and is not already
			// playing.
			if(Settings.getInstance().musicEnabled == true && musicWanted == true && music.isPlaying() == false) {
				music.setVolume(focusVolume * masterVolume, focusVolume * masterVolume);
				music.start();
			}
		}
	}

	/**
	 * Pause the sound effects and the music.
	 */
	@Override
	public void pauseAudio() {
		// await audio setup
		while(ready == false) {
			try {
				Thread.sleep(1);
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		
		// Pauses everything regardless of the settings.
		soundPool.autoPause();
		
		if(music != null && music.isPlaying()) {
			music.pause();
		}
	}

	/**
	 * Enable the menu controlled change to the background music status.
	 */
	@Override
	public void refreshMusic() {
		// await audio setup
		while(ready == false) {
			try {
				Thread.sleep(1);
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		
		// review music enabled field for status and refresh if required.
		if(music != null) {
			// Unlike resumeAudio, this ignores musicWanted, so enabling music in the menu starts
			// it at once.
			if(Settings.getInstance().musicEnabled == true) {
				music.setVolume(focusVolume * masterVolume, focusVolume * masterVolume);
				if(music.isPlaying() == false) {
					music.start();
				}
			} else {
				if(music.isPlaying() == true) {
					music.pause();
				}
			}
		}
	}

	/**
	 * Refresh the checkboxes from the settings.
	 */
	@Override
	public void refreshSettings() {
		refreshCheckBoxes();
	}

	/**
	 * Noise for blob hit.
	 */
	@Override
	public void playBlobHit() {
		if(Settings.getInstance().soundEnabled == true) {
			// There is no ready wait here. combo must be at least 1, or the pitch index is -1.
			// combo 4 gives 1.09, and 11 or more stays at 1.30. soundPriorities fills the priority
			// argument, and loop 0 plays once.
			soundPool.play(soundIds[BlobEvent.BLOB_HIT.ordinal()], focusVolume, focusVolume, soundPriorities[BlobEvent.BLOB_HIT.ordinal()], 0, PITCH_STEPS[Math.min(engine.state.combo - 1, PITCH_STEPS.length - 1)]);
		}
	}

	/**
	 * Noise for the blob incorrect hit.
	 */
	@Override
	public void playBlobIncorrectHit() {
		if(Settings.getInstance().soundEnabled == true) {
			soundPool.play(soundIds[BlobEvent.BLOB_INCORRECT_HIT.ordinal()], focusVolume, focusVolume, soundPriorities[BlobEvent.BLOB_INCORRECT_HIT.ordinal()], 0, 1.0f);
		}
	}
	
	/**
	 * Noise for blob spawn.
	 */
	@Override
	public void playBlobSpawn() {
		// The spawn sound is muted while idle, even with sound enabled.
		if(Settings.getInstance().soundEnabled == true && engine.state.mode != GameState2.IDLE) {
			soundPool.play(soundIds[BlobEvent.BLOB_SPAWN.ordinal()], focusVolume, focusVolume, soundPriorities[BlobEvent.BLOB_SPAWN.ordinal()], 0, 1.0f);
		}
	}
	
	/**
	 * Tutorial start: show the tutorial text.
	 */
	@Override
	public void onTutorialStart() {
		getActivity().runOnUiThread(new ShowOptionalViewRunnable(this));
	}
	
	/**
	 * Clears the tutorial setting (effectsEnabled), saves the settings and hides the tutorial text
	 * on the UI thread.
	 */
	@Override
	public void onTutorialComplete() {
		Settings.getInstance().effectsEnabled = false;
		Settings.save(getActivity());
		getActivity().runOnUiThread(new ClearOptionalViewRunnable(this));
	}
	
	/** Nothing to do here. */
	@Override
	public void onLevelComplete() {}

	@Override
	public void onLoadComplete(SoundPool pool, int arg1, int arg2) {}
	
	/**
	 * Monitor audio focus.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Ducking gives 0.25, half of the normal 0.5. Losses give 0. Other codes keep the current
		// value.
		if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			// temporary loss of audio focus to reduce volume
			focusVolume = 0.25f;
		}
		if(focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			// other audio focus loss
			focusVolume = 0.0f;
		}
		if(focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			// restore volume after temporary loss of audio focus
			focusVolume = 0.5f;
		}
		// Reapplied at once so a playing track follows the change.
		if(music != null) {
			music.setVolume(focusVolume * masterVolume, focusVolume * masterVolume);
		}
	}
	
	/** 
	 * Inflate custom UI view and initialise components.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game, container, false);
        GameView gameView = (GameView) rootView.findViewById(R.id.gameView);
        gameView.setState(engine.state);
        gameView.setLoop(this);
        
        loadingText = (TextView) rootView.findViewById(R.id.textViewLoading);
        tutorialText = (TextView) rootView.findViewById(R.id.textViewTutorial);
        
        soundBox = (CheckBox) rootView.findViewById(R.id.checkBoxSoundEnabledGame);
		// Listeners are attached before refreshCheckBoxes runs, so the initial sync also reaches
		// them.
		soundBox.setOnCheckedChangeListener(new SoundCheckListener(this));
		musicBox = (CheckBox) rootView.findViewById(R.id.checkBoxMusicEnabledGame);
		musicBox.setOnCheckedChangeListener(new MusicCheckListener(this));
        
		// copy in the achievement id strings
		achievementIds = getResources().getStringArray(R.array.achievement_ids);
		
		// refresh sound and music settings
        refreshCheckBoxes();
        
		return rootView;
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Pause the engine and release the audio resources.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// The engine is paused before its audio is torn down.
		engine.stop();
		// Cleared first so the waiting methods block until onResume rebuilds the audio.
		ready = false;

		// return system resources
		audioManager.abandonAudioFocus(this);
		soundPool.release();
		soundPool = null;
		if(music != null) {
			music.stop();
			music.release();
			music = null;
		}
	}
	
	/**
	 * Set up the audio when we become visible to the user.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		
		// prepare audio environment
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// At most 32 simultaneous streams. The last argument is source quality.
		soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(this);
		
		// sound effects corresponding to blob events
		soundIds = new int[BlobEvent.count()];
		soundPriorities = new int[BlobEvent.count()];
		
		// Each effect is indexed by its BlobEvent ordinal. The value 1 serves as the load priority
		// and later as the play priority.
		soundPriorities[BlobEvent.BLOB_HIT.ordinal()] = 1;
		soundIds[BlobEvent.BLOB_HIT.ordinal()] = soundPool.load(getActivity(), R.raw.blobhit, soundPriorities[BlobEvent.BLOB_HIT.ordinal()]);		
		soundPriorities[BlobEvent.BLOB_INCORRECT_HIT.ordinal()] = 1;
		soundIds[BlobEvent.BLOB_INCORRECT_HIT.ordinal()] = soundPool.load(getActivity(), R.raw.blobincorrecthit, soundPriorities[BlobEvent.BLOB_INCORRECT_HIT.ordinal()]);	
		
		soundPriorities[BlobEvent.BLOB_SPAWN.ordinal()] = 1;
		soundIds[BlobEvent.BLOB_SPAWN.ordinal()] = soundPool.load(getActivity(), R.raw.blobspawn, soundPriorities[BlobEvent.BLOB_SPAWN.ordinal()]);		
		
		// create may return null, and every later use of music checks for that.
		music = MediaPlayer.create(getActivity(), R.raw.music);
		if(music != null) {
			music.setLooping(true);
			// The track starts muted, and playMusic and setVolume set the level.
			music.setVolume(0.0f, 0.0f);
		}
		
		// Only an idle or unset game resumes the idle loop. A running game stays paused after
		// onPause.
		if(engine.state.mode == GameState2.IDLE || engine.state.mode == GameState2.NONE) {
			engine.startIdle();
		}
		
		// Set last, so waiting calls proceed only once every audio field is built.
		ready = true;
	}
}
