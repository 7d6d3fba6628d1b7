/*
 * Runs the whole app once, taking its inputs from system properties: the image files "photo" and
 * "tattoo" and an optional comma-separated "press" list. It picks both images and, if the full
 * screen opens, waits for the composite and writes a screenshot to target/screen.png. It then
 * clicks the requested buttons and prints what was saved, shared and toasted. External storage
 * points at target/sdcard, so saved images stay on disk after the run.
 */
package com.brirovex.selfiecameratattoo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

/** Not a test: the README's start command, doing the host's and the user's part. */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard").toAbsolutePath());
        MainActivity main = AppTest.launch();
        AppTest.pick(main, new File(System.getProperty("photo")));
        // A failed photo pick finishes MainActivity, so no second picker is waiting.
        if (!main.isFinishing()) {
            AppTest.pick(main, new File(System.getProperty("tattoo")));
        }
        // A failed pick leaves the picker newest.
        Intent next = shadowOf(main).getNextStartedActivity();
        // The picker intent is implicit and has no component, so a null component means the full
        // screen was never started.
        if (next.getComponent() != null) {
            FullScreenViewActivity screen = Robolectric.buildActivity(FullScreenViewActivity.class, next).setup().get();
            // The progress dialog closing marks the end of compositing, so the screenshot shows
            // the final image.
            AppTest.waitFor(() -> !screen.progress.isShowing());
            View decor = screen.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: target/screen.png");
            Map<String, Integer> buttons = Map.of("save", R.id.btnSave, "share", R.id.btnShare, "close", R.id.btnClose);
            // For example "save,share" clicks Save, then Share. The empty default yields one empty
            // name, which maps to View.NO_ID and finds no view. Unknown names and hidden buttons
            // are skipped likewise.
            for (String press : System.getProperty("press", "").split(",")) {
                View button = screen.findViewById(buttons.getOrDefault(press, View.NO_ID));
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    System.out.println("press: " + press);
                    button.performClick();
                    // Each click waits for its background work, so the next press sees the updated
                    // button states.
                    AppTest.waitFor(() -> !screen.progress.isShowing());
                }
            }
            System.out.println("saved: " + Arrays.toString(new File(Environment.getExternalStorageDirectory(), "Tatto").listFiles()));
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            if (Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
                System.out.println("chooser: " + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE) + ", stream "
                        + ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
            }
            System.out.println("finishing: " + screen.isFinishing());
        }
        // Printed in every run, so a failed pick still reports its toast.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
