package com.galmevan.myfi.BF_Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * 화면에서 같이 쓰는 도구 모음
 */
public class bf_util {

    // The drawable is shrunk by this factor and stretched back with filtering, which blurs it.
    private static final int BLUR_SCALE = 8;

    /**
     * Returns a blurred copy of the drawable, as large as the decoded original.
     */
    public static Bitmap blur(Context con, int drawableRes) {
        // decodeResource returns null when the resource cannot be decoded as a bitmap, and the
        // next line would then throw.
        Bitmap source = BitmapFactory.decodeResource(con.getResources(), drawableRes);
        int width = source.getWidth();
        int height = source.getHeight();

        // Math.max keeps each side at least 1 pixel, because createScaledBitmap rejects zero;
        // 800x6 shrinks to 100x1, not 100x0.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / BLUR_SCALE), Math.max(1, height / BLUR_SCALE), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }

    /**
     * Plays the YoYo technique on the view for the given number of milliseconds.
     */
    public static void setAnimPack(Techniques technique, int duration, View view) {
        YoYo.with(technique)
                .duration(duration)
                .playOn(view);
    }
}
