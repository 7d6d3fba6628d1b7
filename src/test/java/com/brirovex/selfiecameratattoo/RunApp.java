package com.brirovex.selfiecameratattoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.Map;

/** Not a test: the README's start command, doing the host's and the user's part. */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard").toAbsolutePath());
        Context app = RuntimeEnvironment.getApplication();
        Activity main = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (String file : new String[] {System.getProperty("photo"), System.getProperty("tattoo")}) {
            if (!main.isFinishing()) {
                AppTest.pick(main, new File(file));
            }
        }
        // The newest start: FullScreenViewActivity, or the last picker when a pick failed.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next.getComponent() == null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Activity screen = start(next);
        View save = screen.findViewById(R.id.btnSave);
        AppTest.waitFor(() -> save.getVisibility() == View.VISIBLE);
        View decor = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");

        Map<String, Integer> buttons = Map.of("save", R.id.btnSave, "share", R.id.btnShare, "close", R.id.btnClose);
        for (String press : System.getProperty("press", "").split(",")) {
            if (!buttons.containsKey(press)) {
                continue;
            }
            System.out.println("press: " + press);
            screen.findViewById(buttons.get(press)).performClick();
            if (press.equals("save")) {
                AppTest.waitFor(() -> save.getVisibility() == View.GONE);
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                for (File file : new File(Environment.getExternalStorageDirectory(), "Tatto").listFiles()) {
                    System.out.println("saved: " + file);
                }
            } else if (press.equals("share")) {
                Intent chooser = shadowOf(screen).getNextStartedActivity();
                Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("chooser: " + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)
                        + ", stream " + send.getParcelableExtra(Intent.EXTRA_STREAM));
            }
        }
        System.out.println("finishing: " + screen.isFinishing());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
