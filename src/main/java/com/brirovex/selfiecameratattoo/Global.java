/*
 * Holds two bitmaps and a rotation value for the whole app process, so activities can pass images
 * along without Intent extras. FullScreenViewActivity reads bm1 as the background and bm2 as the
 * overlay.
 */
package com.brirovex.selfiecameratattoo;

import android.app.Application;
import android.graphics.Bitmap;

public class Global extends Application {

    private Bitmap bm1;
    private Bitmap bm2;

    private int rotaiton = 0;

    public int getRotaiton() {
        return rotaiton;
    }

    public void setRotaiton(int rotaiton) {
        this.rotaiton = rotaiton;
    }

    public Bitmap getBm2() {
        return bm2;
    }

    public void setBm2(Bitmap bm2) {
        this.bm2 = bm2;
    }

    public Bitmap getBm1() {
        return bm1;
    }

    public void setBm1(Bitmap bm1) {
        this.bm1 = bm1;
    }

}
