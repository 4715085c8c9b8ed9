/*
 * Shows the entry of R.array.help whose index is the "help" extra; the value must lie within the
 * array, since an out-of-range index throws.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The help text for the int extra "help" (0 = main screen).
 */
public class Help extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] help = getResources().getStringArray(R.array.help);
        Information.show(this, R.string.menu_help, help[getIntent().getIntExtra("help", 0)]);
    }
}
