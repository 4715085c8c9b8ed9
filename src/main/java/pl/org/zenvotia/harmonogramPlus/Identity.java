/*
 * Keeps a random per-installation UUID and a "connected today" day marker in the global settings,
 * creating or updating each on demand.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The installation id (made once and kept) and the day of the last online check.
 */
public class Identity {

    public static String getInstallationId(Context context) {
        SharedPreferences global = ProfileManager.getGlobalPrefs(context);
        String id = global.getString("INSTALLATION_ID", null);
        // The first call creates the id; apply writes in the background, while this call already
        // returns the new value.
        if (id == null) {
            id = UUID.randomUUID().toString();
            global.edit().putString("INSTALLATION_ID", id).apply();
        }
        return id;
    }

    private static String today() {
        // yyyyMMdd in the device's default time zone, so the day changes at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
    }

    public static boolean isTodayConnected(Context context) {
        // With no stored day, the default cannot equal an eight-digit date, so the result is
        // false.
        return today().equals(ProfileManager.getGlobalPrefs(context).getString("LAST_CONNECTED", ""));
    }

    public static void writeLastConnected(Context context) {
        ProfileManager.getGlobalPrefs(context).edit().putString("LAST_CONNECTED", today()).apply();
    }
}
