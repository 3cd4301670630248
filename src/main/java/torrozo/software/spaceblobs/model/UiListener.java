/*
 * Callbacks from the engine to the UI: twenty numbered achievement unlocks, which match by index
 * the twenty GameState.achievementCounts slots and the achievement_ids array PlayGamesTest uses,
 * plus two calls that resume audio and refresh settings.
 */
package torrozo.software.spaceblobs.model;

/**
 * Achievements the engine unlocks (18 and 19 count steps), and the calls that reach the UI.
 */
public interface UiListener
{
	void unlockAchievement0();
	void unlockAchievement1();
	void unlockAchievement2();
	void unlockAchievement3();
	void unlockAchievement4();
	void unlockAchievement5();
	void unlockAchievement6();
	void unlockAchievement7();
	void unlockAchievement8();
	void unlockAchievement9();
	void unlockAchievement10();
	void unlockAchievement11();
	void unlockAchievement12();
	void unlockAchievement13();
	void unlockAchievement14();
	void unlockAchievement15();
	void unlockAchievement16();
	void unlockAchievement17();
	void unlockAchievement18();
	void unlockAchievement19();
	void resumeAudio();
	void refreshSettings();
}
