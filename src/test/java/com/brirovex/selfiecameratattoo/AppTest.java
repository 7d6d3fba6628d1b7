/*
 * Drives the app under Robolectric. MainActivity gets simulated picker results, and
 * FullScreenViewActivity is built after bitmaps are preset on the shared Global. The tests check
 * compositing, save, share, close and the ads. The screen does its work off the main thread, so
 * tests poll with waitFor, which also drains the main looper. Tests must set bm1 and bm2 on app
 * before building the screen, because the screen reads them from that same application object.
 */
package com.brirovex.selfiecameratattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Global app = (Global) RuntimeEnvironment.getApplication();
    private FullScreenViewActivity screen;
    private View save;

    /** Lets the AsyncTasks run on their thread pool and hand their results to the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds, before the final assert fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Answers the activity's next image picker; a null file cancels it. */
    static void pick(Activity activity, File file) {
        // Takes the newest pending request and checks that it is the picker intent built by
        // MainActivity.pickImage.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        // A null file sends RESULT_CANCELED with no data, which takes MainActivity's "No image
        // picked" branch.
        shadowOf(activity).receiveResult(request, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(Uri.fromFile(file)));
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Writes a solid PNG to a temp file, so the picker result can carry a file Uri that the
     * content resolver opens.
     */
    private static File png(int width, int height) throws Exception {
        File file = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            solid(width, height, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static MainActivity launch() {
        Global app = (Global) RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest's launcher entry is MainActivity; setup() then runs onCreate,
        // which leaves the first picker pending.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private void startScreen() throws InterruptedException {
        app.setBm1(solid(9, 7, Color.BLUE));
        app.setBm2(solid(4, 2, Color.RED));
        screen = Robolectric.buildActivity(FullScreenViewActivity.class).setup().get();
        save = screen.findViewById(R.id.btnSave);
        // A visible save button is the sign that the composite is ready;
        // failedCompositeOffersNeitherSaveNorShare shows it stays hidden on failure.
        waitFor(() -> save.getVisibility() == View.VISIBLE);
    }

    @Test
    public void twoPicksSetPhotoAndTattooThenOpenFullScreen() throws Exception {
        MainActivity activity = launch();
        pick(activity, png(8, 6));
        pick(activity, png(3, 2));
        // The 8-wide image was picked first, so it must be the photo; the 3-wide one is the
        // tattoo.
        assertEquals(8, app.getBm1().getWidth());
        assertEquals(3, app.getBm2().getWidth());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledPickOrNonImageFinishesWithToast() throws Exception {
        MainActivity cancelled = launch();
        pick(cancelled, null);
        assertEquals("No image picked", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());

        // This file opens but does not decode, so bm is null and the second toast is shown.
        File text = File.createTempFile("pick", ".txt");
        Files.writeString(text.toPath(), "not an image");
        // A fresh launch is needed because the cancelled activity is already finishing.
        MainActivity wrongFile = launch();
        pick(wrongFile, text);
        assertEquals("That file is not an image", ShadowToast.getTextOfLatestToast());
        assertTrue(wrongFile.isFinishing());
    }

    @Test
    public void showsTattooCentredOnPhoto() throws InterruptedException {
        startScreen();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgDisplay)).getDrawable()).getBitmap();
        assertEquals(9, shown.getWidth());
        assertEquals(7, shown.getHeight());
        // (9 - 4) / 2 = 2 and (7 - 2) / 2 = 2: the tattoo covers x 2..5, y 2..3.
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 7; y++) {
                int expected = x >= 2 && x < 6 && y >= 2 && y < 4 ? Color.RED : Color.BLUE;
                assertEquals(x + "," + y, expected, shown.getPixel(x, y));
            }
        }
    }

    @Test
    public void failedCompositeOffersNeitherSaveNorShare() throws InterruptedException {
        // Only the photo is set, and the test expects compositing to fail and both actions to stay
        // hidden.
        app.setBm1(solid(9, 7, Color.BLUE));
        screen = Robolectric.buildActivity(FullScreenViewActivity.class).setup().get();
        waitFor(() -> "Could not make the image".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.btnSave).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnShare).getVisibility());
    }

    @Test
    public void failedSaveKeepsSaveAndSaysSo() throws Exception {
        // createTempFile makes a regular file, so the Tatto folder cannot be created under this
        // "storage directory" and the save fails.
        ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("sdcard", "").toPath());
        startScreen();
        save.performClick();
        waitFor(() -> "Could not save the image".equals(ShadowToast.getTextOfLatestToast()));
        // Save remains available after a failure so the user can try again.
        assertEquals(View.VISIBLE, save.getVisibility());
    }

    @Test
    public void saveWritesCompositeAsPng() throws InterruptedException {
        startScreen();
        save.performClick();
        // Save disappears only after a successful write.
        waitFor(() -> save.getVisibility() == View.GONE);
        File[] files = new File(Environment.getExternalStorageDirectory(), "Tatto").listFiles();
        assertEquals(1, files.length);
        // PNG is lossless, so the decoded file must match the displayed composite pixel for pixel.
        assertTrue(BitmapFactory.decodeFile(files[0].getPath()).sameAs(screen.mybitmap));
        assertEquals("Image Saved...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsMediaStoreImageThroughChooser() throws InterruptedException {
        startScreen();
        screen.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals("Share image using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Stripping the row id leaves the MediaStore external images table, which shows the shared
        // image was inserted there.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.removeId(stream));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeFinishes() throws InterruptedException {
        startScreen();
        screen.findViewById(R.id.btnClose).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bannerShowsAndFailedInterstitialFallsBackToAppLovin() throws InterruptedException {
        startScreen();
        assertTrue(((ViewGroup) screen.findViewById(R.id.fbadd)).getChildAt(0) instanceof AdView);
        // The interstitial's loadAd reports onError, and the screen then falls back to
        // AppLovinInterstitialAd.show, which writes exactly one log line under this tag.
        assertEquals(1, ShadowLog.getLogsForTag("AppLovin").size());
    }
}
