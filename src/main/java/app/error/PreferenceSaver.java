package app.error;

import android.content.SharedPreferences;

/**
 * Writes an editor's changes to the preferences file.
 */
public class PreferenceSaver {

    public static void commit(SharedPreferences.Editor editor) {
        editor.commit();
    }
}
