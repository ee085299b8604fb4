/*
 * Wraps the private SharedPreferences file named by MmApplication.PREF_NAME. Every instance opens
 * that same file, so a value set through one is read by any other.
 */
package norlator.my.menu.utils;

import norlator.my.menu.MmApplication;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStorage {

    private final SharedPreferences sharedPreferences;

    public PrefStorage(Context context) {
        sharedPreferences = context.getSharedPreferences(MmApplication.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key was never set.
     */
    public String getValueString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void setValueString(String key, String value) {
        // apply() writes to disk in the background, but readers see the new value in memory at
        // once.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public String getJwtToken() {
        return getValueString(AppConstants.UserPrefKey.USER_JWT_TOKEN);
    }

    public void setJwtToken(String token) {
        setValueString(AppConstants.UserPrefKey.USER_JWT_TOKEN, token);
    }
}
