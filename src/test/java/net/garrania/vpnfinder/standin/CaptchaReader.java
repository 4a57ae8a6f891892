/*
 * Reads the digits drawn in an ImageView's bitmap. The reader walks left to right from Png.PAD in
 * steps of five cells. For each glyph it finds the first pixel row holding INK, samples the
 * centres of a 3 by 5 grid of cells into a 15-character bit string, and looks that string up in
 * Png.GLYPHS, whose index is the digit.
 */
package net.garrania.vpnfinder.standin;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.Arrays;

/** Test helper: reads the digits of a stand-in captcha shown in an ImageView, as a user would. */
public class CaptchaReader {
    /**
     * Pixels are compared exactly, so only this precise ARGB value counts as ink.
     */
    private static final int INK = 0xFF203060;

    public static String read(ImageView view) {
        Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int step = 5 * Png.CELL;
        StringBuilder digits = new StringBuilder();
        for (int x = Png.PAD; x + 3 * Png.CELL <= image.getWidth(); x += step) {
            int top = 0;
            while (!inkInRow(image, x, top)) top++;
            StringBuilder glyph = new StringBuilder();
            for (int c = 0; c < 15; c++) {
                // c % 3 gives the column and c / 3 the row, so c = 7 samples the centre of column
                // 1, row 2.
                int px = x + c % 3 * Png.CELL + Png.CELL / 2, py = top + c / 3 * Png.CELL + Png.CELL / 2;
                glyph.append(image.getPixel(px, py) == INK ? '1' : '0');
            }
            // The glyph's index in Png.GLYPHS is appended as the digit.
            digits.append(Arrays.asList(Png.GLYPHS).indexOf(glyph.toString()));
        }
        return digits.toString();
    }

    private static boolean inkInRow(Bitmap image, int x, int y) {
        for (int i = x; i < x + 3 * Png.CELL; i++) if (image.getPixel(i, y) == INK) return true;
        return false;
    }
}
