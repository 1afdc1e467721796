// Stand-in for NativeStackBlur, a native library that is not served and can't run on the JVM:
// a box blur in plain Java that returns a new bitmap.
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public class NativeStackBlur {

    public static Bitmap process(Bitmap original, int radius) {
        int w = original.getWidth(), h = original.getHeight();
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs the rows and transposes, so two passes blur both ways and turn it back.
        pixels = blurRows(blurRows(pixels, w, h, radius), h, w, radius);
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    // Averages each pixel of a w x h image with `radius` neighbours on each side of its row
    // (clamped at the edges) and returns the result transposed, h x w.
    private static int[] blurRows(int[] in, int w, int h, int radius) {
        int[] out = new int[w * h];
        int n = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int p = in[y * w + Math.min(w - 1, Math.max(0, x + k))];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                out[x * h + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
