/*
 * Builds the main activity from a launcher intent and prints the month title, the header and every
 * list row through cells(). It then renders the window into a PNG and follows the drawer's alarm
 * entry into SetAlarm. cells() flattens a view tree depth-first into pipe-separated text, so each
 * printed line is one row.
 */
package pl.org.zenvotia.harmonogramPlus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: starts the app as the launcher does (mvn test -Dtest=Start), prints the month's list,
 * saves the window as target/start.png and opens SetAlarm from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // An explicit launcher intent gives the activity the same intent it gets when started from
        // the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("pl.org.zenvotia.harmonogramPlus", HarmonogramPlus.class.getName());
        HarmonogramPlus main = Robolectric.buildActivity(HarmonogramPlus.class, launcher).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.listadni);
        System.out.println(main.sg_months.getSelectedItem() + " " + main.tg__year.getText());
        System.out.println(cells(main.findViewById(R.id.header_group)));
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            System.out.println(cells(list.getAdapter().getView(i, null, list)));

        // The decor view is measured and laid out by hand at 720x1280, so draw() fills exactly the
        // bitmap below.
        View window = main.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("target/start.png");

        // The real item from nav_view's menu is passed, so the handler gets what a drawer tap
        // would deliver.
        main.onNavigationItemSelected(
                ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                        .getMenu().findItem(R.id.item_alarm));
        // Robolectric records the intent instead of launching it. Building SetAlarm from it starts
        // that screen with the same extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        SetAlarm alarm = Robolectric.buildActivity(SetAlarm.class, next).setup().get();
        System.out.println("SetAlarm: " + cells(alarm.findViewById(R.id.seta_z1)) + " "
                + ((android.widget.Spinner) alarm.findViewById(R.id.seta_squad)).getSelectedItem());
    }

    static String cells(View v) {
        // A TextView ends the descent, and views that are neither a TextView nor a group give "".
        // A group holding TextViews "A" and "B" gives "A | B | ".
        if (v instanceof TextView)
            return ((TextView) v).getText() + " | ";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                s.append(cells(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
