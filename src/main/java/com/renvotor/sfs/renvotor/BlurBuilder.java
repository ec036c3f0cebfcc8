/*
 * Scales a picture down to 40 percent, keeping at least one pixel per side. It then blurs that
 * copy with two one-dimensional box passes, rows first and columns second, and returns the small
 * mutable bitmap. The caller gets a bitmap smaller than its input, not one of the same size, and
 * the input bitmap is never written to.
 */
package com.renvotor.sfs.renvotor;

import android.content.Context;
import android.graphics.Bitmap;

/** Blurs a picture for the drawer header's background: a box blur of a scaled-down copy. */
public class BlurBuilder {
    private static final float BITMAP_SCALE = 0.4f;
    private static final int BLUR_RADIUS = 4;

    public static Bitmap blur(Context context, Bitmap image) {
        // For a 250-pixel-wide image, 250 × 0.4 = 100. Math.max keeps a 1-pixel side from rounding
        // to 0, a size createScaledBitmap rejects.
        int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
        // The copy is mutable ARGB_8888, so setPixels below is allowed and every pixel packs as
        // one int with alpha in the top byte.
        Bitmap outputBitmap = Bitmap.createScaledBitmap(image, width, height, false).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        outputBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Horizontal pass: each row is a line of width pixels, neighbours 1 apart, rows width
        // apart.
        pixels = boxBlur(pixels, width, height, 1, width);
        // Vertical pass: each column is a line of height pixels, neighbours width apart, columns 1
        // apart.
        pixels = boxBlur(pixels, height, width, width, 1);
        outputBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return outputBitmap;
    }

    // Averages each pixel with its neighbours along one direction: lines of length n, step apart, lines stride apart.
    private static int[] boxBlur(int[] in, int n, int lines, int step, int stride) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * stride;
            for (int i = 0; i < n; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges. With radius 4, pixel 0 averages pixels 0..4
                // (5 values) and an interior pixel averages 9. Since k = i is always included,
                // count is never 0.
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(n - 1, i + BLUR_RADIUS); k++) {
                    int p = in[start + k * step];
                    // The unsigned shift keeps an alpha byte of 128 or more from sign-extending
                    // into a negative sum.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
        return out;
    }
}
