/*
 * Stand-in for the real sites: the images they serve, drawn pixel by pixel (no fonts needed):
 * captcha digits in a 3x5 block font over a little noise, and solid-colour placeholder logos.
 */

package net.garrania.vpnfinder.standin;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import javax.imageio.ImageIO;

final class Png {
    /** Digits 0-9: five rows of three cells, read left to right and top to bottom. */
    static final String[] GLYPHS = {
        "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
        "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"
    };
    static final int CELL = 6, PAD = 10;

    private Png() {
    }

    static byte[] solid(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(96, 48, BufferedImage.TYPE_INT_RGB);
        fill(img, 0, 0, 96, 48, rgb);
        return encode(img);
    }

    /** An image of the given digits, each nudged up or down a little. */
    static byte[] digits(String digits) throws IOException {
        Random rnd = ThreadLocalRandom.current();
        int n = digits.length(), w = 2 * PAD + n * 5 * CELL - 2 * CELL, h = 2 * PAD + 5 * CELL;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        fill(img, 0, 0, w, h, 0xF2F0E6);
        for (int i = 0; i < 6; i++) fill(img, rnd.nextInt(w), rnd.nextInt(h), 4 + rnd.nextInt(w / 2), 2, 0xC8C8D8);
        for (int i = 0; i < n; i++) {
            String glyph = GLYPHS[digits.charAt(i) - '0'];
            int x = PAD + i * 5 * CELL, y = PAD + rnd.nextInt(7) - 3;
            for (int c = 0; c < 15; c++)
                if (glyph.charAt(c) == '1') fill(img, x + c % 3 * CELL, y + c / 3 * CELL, CELL, CELL, 0x203060);
        }
        return encode(img);
    }

    private static void fill(BufferedImage img, int x, int y, int w, int h, int rgb) {
        for (int i = Math.max(0, x); i < Math.min(img.getWidth(), x + w); i++)
            for (int j = Math.max(0, y); j < Math.min(img.getHeight(), y + h); j++) img.setRGB(i, j, rgb);
    }

    private static byte[] encode(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
