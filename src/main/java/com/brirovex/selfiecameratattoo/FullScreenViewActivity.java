/*
 * Shows a composite of two bitmaps taken from the Global application object, and lets the user
 * save or share it. onCreate binds the views, loads a Facebook banner and interstitial, and starts
 * CompositeImage on a background thread. CompositeImage draws bm2 centred over bm1 into mybitmap
 * and then reveals Save and Share. SaveFile writes mybitmap as a PNG under external storage. Share
 * inserts it into MediaStore and sends it through an ACTION_SEND chooser. The two tasks share the
 * mybitmap, file and progress fields.
 */
package com.brirovex.selfiecameratattoo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class FullScreenViewActivity extends Activity implements InterstitialAdListener{

   /**
    * Target of the latest save: SaveFile assigns it on a worker thread, and a failed write deletes
    * it.
    */
   File file;
    ImageView iv;
    Bitmap bm1,bm2;
    Global mGlobal;
    /**
     * One dialog field used by every task, so each show replaces the reference and dismiss acts on
     * the dialog shown last.
     */
    ProgressDialog progress;
    Button btnClose,btnShare,btnSave;
    /**
     * Stays null until CompositeImage finishes, and is set back to null when drawing throws.
     */
    Bitmap mybitmap = null;

    private InterstitialAd interstitialAd_fb;
    public static final String innerstialIDFB = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";

    public static final String banner = "YOUR_FB_BANNER_PLACEMENT_ID";


    AdView adViewFB;

    /**
     * Each call builds a new interstitial with this activity as listener, so the callbacks below
     * fire for it; loadAd returns at once and reports back through those callbacks.
     */
    private void loadInterstitialAdFB() {
        interstitialAd_fb = new InterstitialAd(getApplicationContext(), innerstialIDFB);
        interstitialAd_fb.setAdListener(this);
        interstitialAd_fb.loadAd();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView; the bar it adds is hidden right away.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        setContentView(R.layout.activity_full_screen_view);

        getIntent();

        // This cast works only when Global is the application class declared in the manifest;
        // otherwise it throws ClassCastException.
        mGlobal = (Global) getApplicationContext();

        // Both bitmaps are read once here: bm1 sets the size of the composite and bm2 is drawn
        // over it. If either is null, the draw in CompositeImage throws and falls into its catch.
        bm1  = mGlobal.getBm1();
        bm2  = mGlobal.getBm2();

        iv = findViewById(R.id.imgDisplay);
        btnClose = findViewById(R.id.btnClose);
        btnShare = findViewById(R.id.btnShare);
        btnSave = findViewById(R.id.btnSave);



        RelativeLayout adViewContainer = findViewById(R.id.fbadd);
        adViewFB = new AdView(this, banner, AdSize.BANNER_320_50);
        adViewContainer.addView(adViewFB);
        adViewFB.loadAd();
        loadInterstitialAdFB();


        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // insertImage copies mybitmap into the shared image store and returns the new
                // item's content URI as a string, which becomes the EXTRA_STREAM value.
                String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(),mybitmap, "title", null);

                Uri bmpUri = Uri.parse(pathofBmp);

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);

                startActivity(Intent.createChooser(sharingIntent, "Share image using"));
                // Finishing right after the chooser opens means that coming back from the share
                // target does not return to this screen.
                finish();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap reference is taken at click time. THREAD_POOL_EXECUTOR lets the save
                // run alongside other tasks instead of waiting behind them on the serial executor.
                new SaveFile(mybitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close reuses the back handling, so both paths end the activity the same way.
                onBackPressed();
            }
        });

        // Compositing starts as soon as the views are bound. mybitmap is assigned from the
        // background thread; share and save read it once their buttons show.
        new CompositeImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        interstitialAd_fb.show();
    }

    @Override
    public void onError(Ad ad, AdError adError) {

        // Any Facebook interstitial error initialises the AppLovin SDK and shows its interstitial
        // instead.
        AppLovinSdk.initializeSdk(getApplicationContext());
        AppLovinInterstitialAd.show(FullScreenViewActivity.this);

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    /**
     * Composites bm1 and bm2 into mybitmap off the UI thread, then displays
     * the result.
     */
    class CompositeImage extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts, and dismissed in onPostExecute.
            progress = ProgressDialog.show(FullScreenViewActivity.this, "",
                    "Please wait...");
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Log.i("asynk call ", "from");

            try {
                // Draw bm1 as the background and bm2 centered on top of it
                mybitmap = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mybitmap);
                // The bounds set below equal each bitmap's own size, so neither drawable is scaled
                // when drawn.
                Drawable d1 = new BitmapDrawable(bm1);
                Drawable d2 = new BitmapDrawable(bm2);
                // Integer centring offsets. For example, with bm1 at 1080x1920 and bm2 at 500x400,
                // bm2X = 580/2 = 290 and bm2Y = 1520/2 = 760. If bm2 is larger than bm1 the
                // offsets go negative and the canvas clips the overflow.
                int bm2X = (mybitmap.getWidth() - bm2.getWidth()) / 2;
                int bm2Y = (mybitmap.getHeight() - bm2.getHeight()) / 2;

                d1.setBounds(0, 0, bm1.getWidth(), bm1.getHeight());
                d2.setBounds(bm2X, bm2Y, bm2X + bm2.getWidth(), bm2Y + bm2.getHeight());
                // d1 must be drawn first so that d2 ends up on top of it.
                d1.draw(canvas);
                d2.draw(canvas);
            } catch(Exception ex)
            {
               // A failed draw returns null, so no partly drawn bitmap is shown, shared or saved.
               Log.i("asynk call ", "in catch" +ex);
               mybitmap = null;
            }
            Log.i("asynk call end  ", "from");

            return mybitmap;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result clears the image view instead of leaving an earlier image in place.
            iv.setImageBitmap(result);
            // Save and Share become visible only once compositing has succeeded.
            if (result != null) {
                btnSave.setVisibility(View.VISIBLE);
                btnShare.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(FullScreenViewActivity.this, "Could not make the image", Toast.LENGTH_SHORT).show();
            }
            progress.dismiss();
            Toast.makeText(FullScreenViewActivity.this, "Image Saved...", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Writes the given bitmap as a PNG into the Tatto folder on external storage, then hides the
     * Save button, or keeps it when the write failed.
     */
    class SaveFile extends AsyncTask<String, String, String> {

        Bitmap bmp;

        public SaveFile(Bitmap bitmap) {
            this.bmp = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(FullScreenViewActivity.this, "",
                    "Please wait...");
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i("asynk call ", "from");
            Calendar cal = Calendar.getInstance();
            // The folder sits under the external storage root and is created when needed. The
            // result of mkdirs is not checked: if the folder cannot be made, FileOutputStream
            // throws and the catch path runs.
            File filepath = Environment.getExternalStorageDirectory();
            File dir = new File(filepath.getAbsolutePath() + "/Tatto/");
            dir.mkdirs();
            // The millisecond timestamp keeps names distinct, for example image12345.png. Two
            // saves in the same millisecond would get the same name, and the second would
            // overwrite the first.
            String mImagename = "image" + cal.getTimeInMillis() + ".png";
            file = new File(dir, mImagename);
            try (OutputStream output = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
                output.flush();

            } catch (Exception e) {
                e.printStackTrace();
                // Deletes the partly written file. Returning null tells onPostExecute to keep Save
                // visible and to report the failure.
                file.delete();
                progress.dismiss();
                return null;
            }
            Log.i("asynk call end  ", "from");
            return mImagename;
        }


        @Override
        protected void onPostExecute(String result) {
            // Save is hidden only after a successful write, so a failed save can be tried again
            // from this screen.
            if (result != null) {
                btnSave.setVisibility(View.GONE);
            }
            progress.dismiss();
            Toast.makeText(FullScreenViewActivity.this, result != null ? "Image Saved..." : "Could not save the image", Toast.LENGTH_SHORT).show();
        }
    }

    private String captureImage(Bitmap bm) {
        progress = ProgressDialog.show(FullScreenViewActivity.this, "",
                "Please wait...");
        Log.i("captureImage call   ", "start");
        Calendar cal = Calendar.getInstance();
        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.getAbsolutePath() + "/Tatto/");
        dir.mkdirs();
         String mImagename = "image" + cal.getTimeInMillis() + ".png";
        file = new File(dir, mImagename);
        try (OutputStream output = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();

        }catch (Exception e)
        {
            e.printStackTrace();
            file.delete();
            progress.dismiss();
            return null;
        }
        progress.dismiss();
        return mImagename;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
