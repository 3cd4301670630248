/*
 * Keeps the user settings in one static instance. load() builds a default object, fills it from
 * the default SharedPreferences through PrefsStore under SETTINGS_PREFERENCES, and restores
 * defaults unless customized reads back true. save() sets customized and writes the fields back
 * the same way. getInstance() returns null until load() has run, so load must come first; the UI
 * listeners change fields and then call save().
 */
package torrozo.software.spaceblobs.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import torrozo.software.core.storage.PrefsStore;

public class Settings
{
    //=======
    // FIELDS
    //=======

    // common
    private static transient Settings instance = null;

    // state
    public boolean customized;
    public float sensitivity;
    public boolean soundEnabled;
    public boolean musicEnabled;
    public boolean effectsEnabled;
    public ControlMode controlMode;
    public boolean invertControl;

    //=======
    // CONSTRUCTOR
    //=======

    public Settings()
    {
        // defaults
        this.customized = false;
        this.sensitivity = 0.2f;             // accelerometer gain
        this.soundEnabled = true;
        this.musicEnabled = true;
        this.effectsEnabled = true;
        this.controlMode = ControlMode.DRAG;
        this.invertControl = false;
    }

    //=======
    // QUERIES
    //=======

    public static Settings getInstance()
    {
        // return instance
        return Settings.instance;
    }

    //=======
    // COMMANDS
    //=======

    public static boolean load(Context context)
    {
        // load saved settings
        boolean result = true;
        // A new object replaces any earlier instance on each load, so references taken before this
        // call keep pointing at the old one.
        Settings.instance = new Settings();

        // load all fields
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // If getFields throws, the instance keeps whatever was read so far, resetDefaults is
        // skipped, and load returns false.
        try
        {
            // get stored fields
            PrefsStore.getFields(Settings.instance, prefs, "SETTINGS_PREFERENCES");

            // check if customized
            if(!Settings.instance.customized)
                Settings.instance.resetDefaults();
        }
        catch(Exception ex)
        {
            // report failure
            result = false;
        }

        // return status
        return result;
    }

    /**
     * Restores the same values as the constructor, except customized, which is left as loaded.
     */
    private void resetDefaults()
    {
        // defaults
        this.sensitivity = 0.2f;             // accelerometer gain
        this.soundEnabled = true;
        this.musicEnabled = true;
        this.effectsEnabled = true;
        this.controlMode = ControlMode.DRAG;
        this.invertControl = false;
    }

    public static boolean save(Context context)
    {
        // saved properties
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        boolean result = true;
        try
        {
            // mark instance as customized, store fields
            instance.customized = true;
            // customized is set before putFields runs, so it is part of the state handed to
            // PrefsStore; load() resets defaults only when it reads false.
            PrefsStore.putFields(Settings.instance, editor, "SETTINGS_PREFERENCES");
            // commit() writes synchronously; its boolean result is not used, so save returns false
            // only when an exception is thrown.
            editor.commit();
        }
        catch(Exception ex)
        {
            // report failure
            result = false;
        }

        // return status
        return result;
    }
}
