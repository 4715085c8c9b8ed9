/*
 * Takes an e-mail and a serial, checks them with CheckSN and stores the pair only when the
 * signature matches, then refreshes widgets and alarms and returns a result code. A second button,
 * shown only when a serial is stored, overwrites both values with empty strings.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Registration: a correct e-mail and serial pair is stored (RESULT_FROM_DONATION), a wrong or empty
 * one refused; the stored pair can be removed (RESULT_FROM_DONATION_UNREG).
 */
public class Donation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Information.screen(this, R.layout.activity_donation, getText(R.string.menu_donation));

        CheckSN checkSN = new CheckSN();
        EditText email = findViewById(R.id.don_email);
        EditText sn = findViewById(R.id.don_sn);
        // Only the e-mail is prefilled; the serial field starts empty.
        email.setText(ProfileManager.getGlobalPrefs(this).getString("USER_EMAIL", ""));
        findViewById(R.id.don_save).setOnClickListener(v -> {
            // Trimming here means the stored values have no surrounding spaces.
            String e = email.getText().toString().trim();
            String s = sn.getText().toString().trim();
            if (!checkSN.isCorrect(e, s)) {
                Toast.makeText(this, R.string.don_wrong, Toast.LENGTH_LONG).show();
                return;
            }
            // commit writes synchronously, so the pair is saved before widgets and alarms are
            // updated and the activity finishes.
            checkSN.save(this, e, s, true);
            UpdateWidgetsAndAlarms.Update(this);
            setResult(HarmonogramPlus.RESULT_FROM_DONATION);
            finish();
        });

        // usunięcie tylko, gdy jest zapisany klucz
        View remove = findViewById(R.id.don_remove);
        String stored = ProfileManager.getGlobalPrefs(this).getString("USER_SN", "");
        remove.setVisibility(stored == null || stored.isEmpty() ? View.GONE : View.VISIBLE);
        remove.setOnClickListener(v -> {
            // Empty strings make isCorrect reject the stored pair from now on, the same as having
            // none.
            checkSN.save(this, "", "", true);
            UpdateWidgetsAndAlarms.Update(this);
            setResult(HarmonogramPlus.RESULT_FROM_DONATION_UNREG);
            finish();
        });
    }
}
