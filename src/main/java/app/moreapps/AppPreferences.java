/*
 * Reads and writes three boolean flags in SharedPreferences: two in the app's default preferences
 * and one in a separate private file, so each flag must be read back from the same file it was
 * written to.
 */
package app.moreapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

    public static void setUserInfoAccepted(Context context, boolean prefValue)
    {
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sp.putBoolean("user_info_key", prefValue);
        sp.commit();
    }

    public static boolean isPushNotificationEnabled(Context context)
    {
        // Returns true when the key was never stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("push_notification_key", true);
    }

    public static void setShowAgainEnabled(Context context, boolean value)
    {
        SharedPreferences.Editor sp = context.getSharedPreferences("AppVersionCode", Context.MODE_PRIVATE).edit();
        sp.putBoolean("show_again_key", value);
        sp.apply();
        sp.commit();
    }
}
