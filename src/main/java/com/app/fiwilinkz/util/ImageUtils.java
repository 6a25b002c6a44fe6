/*
 * Box-blurs a bitmap by copying its packed ARGB pixels into an int array, running boxBlur once
 * along rows and once along columns, and wrapping the result in a new ARGB_8888 bitmap as a
 * Drawable. Both passes share one routine and differ only in step and lineStep.
 */
package com.app.fiwilinkz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Blurs bitmaps in plain Java, so it runs wherever the app does.
 */
public class ImageUtils {

    /**
     * Returns the bitmap blurred by a box of (2 * radius + 1) pixels each way: a horizontal pass,
     * then a vertical one, each pixel taking the mean of its neighbours, clamped at the edges.
     */
    public static Drawable createBlurredImageFromBitmap(Bitmap bitmap, Context context, int radius) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Inner call: step 1 and lineStep w walk along each row. Outer call: step w and lineStep 1
        // walk down each column, so it has w lines of length h.
        pixels = boxBlur(boxBlur(pixels, w, h, 1, w, radius), w, h, w, 1, radius);
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return new BitmapDrawable(context.getResources(), blurred);
    }

    /**
     * One pass along lines: step is the distance between neighbours, lineStep between lines.
     */
    private static int[] boxBlur(int[] in, int w, int h, int step, int lineStep, int radius) {
        int[] out = new int[in.length];
        int lines = step == 1 ? h : w, length = step == 1 ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int[] sum = new int[4];
                for (int k = -radius; k <= radius; k++) {
                    // Neighbours past either end are clamped to the edge. With radius 2 at i = 0,
                    // j runs 0, 0, 0, 1, 2, so the edge pixel counts three times.
                    int j = Math.min(length - 1, Math.max(0, i + k));
                    int p = in[line * lineStep + j * step];
                    // Each byte of the packed colour int is summed separately: c = 0 is blue, 1
                    // green, 2 red and 3 alpha.
                    for (int c = 0; c < 4; c++) sum[c] += (p >>> (c * 8)) & 0xFF;
                }
                int p = 0;
                // Because of the clamping, every window holds exactly 2 * radius + 1 samples, so
                // the divisor is fixed. Integer division truncates each mean, and radius 0 returns
                // the pixels unchanged.
                for (int c = 0; c < 4; c++) p |= (sum[c] / (2 * radius + 1)) << (c * 8);
                out[line * lineStep + i * step] = p;
            }
        }
        return out;
    }
}
