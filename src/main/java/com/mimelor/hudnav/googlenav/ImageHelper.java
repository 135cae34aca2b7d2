package com.mimelor.hudnav.googlenav;

import android.graphics.Bitmap;

//图片指纹: 平均哈希
public class ImageHelper {

    /**
     * Average hash: the bitmap is reduced to 8x8 grey cells (each the mean of its area, a
     * transparent pixel counting as black), and each cell gives '1' when brighter than the mean of
     * all cells, else '0'. 64 characters.
     */
    public static String produceFingerPrint(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        double[] cells = new double[64];
        double total = 0;
        for (int cy = 0; cy < 8; cy++) {
            int y0 = cy * height / 8;
            int y1 = Math.max(y0 + 1, (cy + 1) * height / 8);
            for (int cx = 0; cx < 8; cx++) {
                int x0 = cx * width / 8;
                int x1 = Math.max(x0 + 1, (cx + 1) * width / 8);
                double sum = 0;
                int count = 0;
                for (int y = y0; y < y1 && y < height; y++) {
                    for (int x = x0; x < x1 && x < width; x++) {
                        sum += grey(pixels[y * width + x]);
                        count++;
                    }
                }
                cells[cy * 8 + cx] = count > 0 ? sum / count : 0;
                total += cells[cy * 8 + cx];
            }
        }
        double average = total / 64;
        StringBuilder fingerprint = new StringBuilder(64);
        for (double cell : cells) {
            fingerprint.append(cell > average ? '1' : '0');
        }
        return fingerprint.toString();
    }

    private static double grey(int argb) {
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        return (r * 0.299 + g * 0.587 + b * 0.114) * a / 255;
    }

    /**
     * Number of positions where the two fingerprints differ; a length difference counts too.
     */
    public static int hammingDistance(String sourceHashCode, String hashCode) {
        int length = Math.min(sourceHashCode.length(), hashCode.length());
        int difference = Math.abs(sourceHashCode.length() - hashCode.length());
        for (int i = 0; i < length; i++) {
            if (sourceHashCode.charAt(i) != hashCode.charAt(i)) {
                difference++;
            }
        }
        return difference;
    }
}
