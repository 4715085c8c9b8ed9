/*
 * Keeps one writable ProfileDb_DataSource open from onCreate to onDestroy. The add button inserts
 * a trimmed, non-empty name, clears the field and rebuilds the list. fill() reloads all profiles
 * and makes a tap open a rename dialog. Both paths check the name with isNamed() and rebuild the
 * list after the change.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Lists the profiles, adds one by name and renames one; ends with RESULT_FROM_PROFILE.
 */
public class ProfileAddEdit extends AppCompatActivity {
    private ProfileDb_DataSource dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Information.screen(this, R.layout.activity_profile, getText(R.string.menu_profile));
        // The result is set first, so leaving the screen in any way, even with no change, returns
        // RESULT_FROM_PROFILE.
        setResult(HarmonogramPlus.RESULT_FROM_PROFILE);

        dataSource = new ProfileDb_DataSource(this);
        // Opened writable because add and rename run on this same database handle.
        dataSource.open_W();
        EditText name = findViewById(R.id.profile_name);
        findViewById(R.id.profile_add).setOnClickListener(v -> {
            if (isNamed(name)) {
                dataSource.addProfile(name.getText().toString().trim());
                name.setText("");
                fill();
            }
        });
        fill();
    }

    @Override
    protected void onDestroy() {
        dataSource.close();
        super.onDestroy();
    }

    // pusta nazwa jest odrzucana z komunikatem
    private boolean isNamed(EditText name) {
        if (name.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.profile_noname, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void fill() {
        ArrayList<ProfileManager.Profile> profiles = dataSource.getProfiles();
        ListView list = findViewById(R.id.profile_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, profiles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ProfileManager.Profile profile = profiles.get(position);
            EditText input = new EditText(this);
            input.setText(profile.getName());
            // The positive button is created with no listener. Its click handler is set after
            // show(), once getButton can return it, and that handler replaces the automatic
            // dismiss.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.profile_rename)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            // okno zostaje otwarte, gdy nazwa jest pusta
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(b -> {
                if (isNamed(input)) {
                    dataSource.renameProfile(profile.getID(), input.getText().toString().trim());
                    dialog.dismiss();
                    // Reloading replaces the adapter and the captured profiles list with fresh
                    // rows.
                    fill();
                }
            });
        });
    }
}
