/*
 * Chains two image pickers at launch and passes the results through the application object Global.
 * The first decoded image becomes bm1 and the second becomes bm2, then FullScreenViewActivity
 * starts and this activity finishes. The request code tells onActivityResult which pick it is
 * answering. A cancelled pick or a file that does not decode ends the flow with a toast.
 */
package com.brirovex.selfiecameratattoo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;

/** The launcher: picks the photo (bm1), then the tattoo (bm2), for FullScreenViewActivity. */
public class MainActivity extends Activity {

    static final int PICK_PHOTO = 1;
    static final int PICK_TATTOO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickImage(PICK_PHOTO);
    }

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            Toast.makeText(this, "No image picked", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Bitmap bm = null;
        // decodeStream returns null for content that is not an image, and an exception from
        // opening the Uri is only logged, so both cases reach the null check below.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bm = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.i("pick image", "" + e);
        }
        if (bm == null) {
            Toast.makeText(this, "That file is not an image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Global global = (Global) getApplicationContext();
        if (requestCode == PICK_PHOTO) {
            global.setBm1(bm);
            // The tattoo picker is launched from inside the photo's result, so the two picks
            // happen strictly in order.
            pickImage(PICK_TATTOO);
        } else {
            global.setBm2(bm);
            startActivity(new Intent(this, FullScreenViewActivity.class));
            finish();
        }
    }
}
