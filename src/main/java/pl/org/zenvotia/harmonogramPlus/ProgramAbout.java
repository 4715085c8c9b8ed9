/*
 * Reads the version name from the package manager and shows it under the app name through
 * Information.show. If the package lookup throws NameNotFoundException, the version is shown as a
 * question mark.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's name and version.
 */
public class ProgramAbout extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        Information.show(this, R.string.menu_about,
                getString(R.string.app_name) + "\n" + getString(R.string.about_version) + " " + version);
    }
}
