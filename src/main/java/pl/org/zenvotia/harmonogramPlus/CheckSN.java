/*
 * Checks an e-mail and serial pair against an embedded EC public key, and writes that pair to the
 * global settings; isCorrectSN reads the same two keys that save writes.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

/**
 * The serial is the maker's signature (SHA256withECDSA, Base64) of the lower-case e-mail; only the
 * public key is here, so the app checks serials and can make none.
 */
public class CheckSN {
    /**
     * X.509 public-key encoding in Base64; it is decoded and parsed again on every isCorrect call.
     */
    private static final String PUBLIC_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEtFoMLD6wr6+jmHGbwVHtMHSIhlim"
            + "4YVAjsI6vDLNW1bdcI4ZKmPs3AZHCwlX7YA3OE7YJXP21Soh4yjTF3XxZw==";

    public boolean isCorrectSN(Context context) {
        SharedPreferences global = ProfileManager.getGlobalPrefs(context);
        // A missing key reads as null, which isCorrect rejects.
        return isCorrect(global.getString("USER_EMAIL", null), global.getString("USER_SN", null));
    }

    boolean isCorrect(String email, String sn) {
        // Blank or whitespace-only values fail before any key or signature work.
        if (email == null || sn == null || email.trim().isEmpty() || sn.trim().isEmpty())
            return false;
        try {
            PublicKey key = KeyFactory.getInstance("EC")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(key);
            signature.update(email.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            // Malformed Base64 or a signature in an unexpected encoding throws, and the catch
            // turns that into false.
            return signature.verify(Base64.decode(sn.trim(), Base64.DEFAULT));
        } catch (Exception e) {
            // zły format klucza = zły klucz
            return false;
        }
    }

    /**
     * Stores the pair in the global settings, at once (commit) or in the background (apply);
     * save(ctx, "", "", true) clears it.
     */
    public void save(Context context, String email, String sn, boolean commit) {
        SharedPreferences.Editor editor = ProfileManager.getGlobalPrefs(context).edit();
        // Both keys go through one editor, so they are written together.
        editor.putString("USER_EMAIL", email);
        editor.putString("USER_SN", sn);
        if (commit)
            editor.commit();
        else
            editor.apply();
    }
}
