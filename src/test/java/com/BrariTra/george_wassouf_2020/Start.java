/*
 * Shows the app's screens without a device: each screen's title and the text of its visible views
 * go to standard output, and the drawn window is saved as a PNG. start calls Host.bindServices,
 * sets up MainActivity and calls Host.run before showing it. A chosen row is clicked through the
 * list's own row view, and the activity that click starts is built from the same intent. show
 * draws the decor view into a bitmap, and print walks it depth-first.
 */
package com.BrariTra.george_wassouf_2020;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric, the host: opens the launcher, prints what its screen shows
 * and writes a screenshot of it. With -Drow=N it taps the launcher's row N (from 1) and does the
 * same for the album player that opens. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.bindServices();
        Activity launcher = Robolectric.setupActivity(MainActivity.class);
        Host.run();
        show(launcher, "launcher");
        // Empty by default, which stops after the launcher; a value that is not a number throws
        // NumberFormatException.
        String row = System.getProperty("row", "");
        if (!row.isEmpty()) {
            ListView albumList = launcher.findViewById(R.id.album_list);
            // Rows count from 1 and positions from 0, so -Drow=3 clicks position 2.
            int position = Integer.parseInt(row) - 1;
            albumList.performItemClick(albumList.getAdapter().getView(position, null, albumList), position,
                    albumList.getItemIdAtPosition(position));
            // Robolectric records the activity the click starts instead of launching it; null
            // means the row started none.
            Intent opened = shadowOf(launcher).getNextStartedActivity();
            if (opened == null) {
                System.out.println("Row " + row + " opens nothing.");
                return;
            }
            Class<? extends Activity> player = Class.forName(opened.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // The player is built from the recorded intent so that it receives its extras.
            Activity album = Robolectric.buildActivity(player, opened).setup().get();
            Host.run();
            show(album, "album" + row);
        }
    }

    private static void show(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle());
        print(screen);
        // The bitmap is sized to the laid-out decor view; createBitmap throws if either side is 0.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/screenshots", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree. Any TextView with
     * non-empty text, buttons included, prints indented by two spaces.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
