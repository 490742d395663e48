package com.fenvafen.instaapi.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Makes a blurred picture of a view: the view is drawn into a bitmap, scaled down, and each pixel
 * is averaged with its neighbours. The view must be laid out.
 */
public class BlurBuilder {

    private static final float BITMAP_SCALE = 0.4f;
    private static final int BLUR_RADIUS = 4;

    public static Bitmap blur(View v) {
        Bitmap screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(screenshot));

        int w = Math.round(v.getWidth() * BITMAP_SCALE);
        int h = Math.round(v.getHeight() * BITMAP_SCALE);
        Bitmap small = Bitmap.createScaledBitmap(screenshot, w, h, true);

        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // A box blur: one pass along the rows, then one along the columns.
        pixels = boxBlur(pixels, w, h, 1, w);
        pixels = boxBlur(pixels, h, w, w, 1);

        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * Averages each pixel with the BLUR_RADIUS pixels on either side along one direction: there
     * are count pixels per line (step apart) and lines lines (lineStep apart).
     */
    private static int[] boxBlur(int[] in, int count, int lines, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < count; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(count - 1, i + BLUR_RADIUS); k++) {
                    int c = in[start + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
