/*
 * Gives every settings reader the same SharedPreferences files. The global file holds SEL_PROFILE
 * and the GLOBAL_ALARM_* settings, and each profile's settings live in a file named after its id.
 * getActiveProfilePrefs combines the two lookups.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings: one global file and one file per profile; the active profile is the global
 * SEL_PROFILE (1 when unset).
 */
public class ProfileManager {

    public static SharedPreferences getGlobalPrefs(Context context) {
        return context.getSharedPreferences("global", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getProfilePrefs(Context context, long id) {
        // Profile id 5 maps to the file profile_5, so each id has separate settings.
        return context.getSharedPreferences("profile_" + id, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getActiveProfilePrefs(Context context) {
        return getProfilePrefs(context, getActiveProfileId(context));
    }

    static long getActiveProfileId(Context context) {
        return getGlobalPrefs(context).getLong("SEL_PROFILE", 1L);
    }

    /**
     * Immutable id and name pair read from the profiles table.
     */
    public static class Profile {
        private final long id;
        private final String name;

        public Profile(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public long getID() {
            return id;
        }

        public String getName() {
            return name;
        }

        // ArrayAdapter pokazuje nazwę
        @Override
        public String toString() {
            return name;
        }
    }
}
