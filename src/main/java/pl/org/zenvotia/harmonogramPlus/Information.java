/*
 * Builds the toolbar-and-title screen that other activities reuse. screen() sets a layout and
 * installs its toolbar as the action bar. show() calls it with the shared text layout and then
 * fills that layout's text view. onCreate fills that screen with the info text.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Information about the app; show() also serves ProgramAbout and Help, screen() every new screen.
 */
public class Information extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(this, R.string.menu_info, getString(R.string.info_text));
    }

    static void show(AppCompatActivity activity, int title, CharSequence text) {
        screen(activity, R.layout.activity_text, activity.getText(title));
        ((TextView) activity.findViewById(R.id.text)).setText(text);
    }

    // układ ekranu z paskiem (toolbar) i tytułem
    static void screen(AppCompatActivity activity, int layout, CharSequence title) {
        activity.setContentView(layout);
        // findViewById only finds the toolbar after setContentView has inflated the layout, so
        // these steps must stay in this order.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        activity.setSupportActionBar(toolbar);
    }
}
