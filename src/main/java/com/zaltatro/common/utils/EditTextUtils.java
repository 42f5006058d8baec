package com.zaltatro.common.utils;

import android.widget.EditText;

import java.util.Random;

/**
 * Small helpers of the list pages: the words typed in a search box, the song a random play-all
 * starts with, and a shuffled order of places.
 */
public class EditTextUtils {
    private static final Random RANDOM = new Random();

    /** The text in the box, "" when there is no box or no text. */
    public static String getText(EditText editText) {
        if (editText == null || editText.getText() == null) {
            return "";
        }
        return editText.getText().toString();
    }

    /**
     * A random index below count, other than exclude while there is another to take (exclude is
     * the song already playing or chosen, or any value outside the list to allow all). 0 for an
     * empty list.
     */
    public static int randomIndex(int count, int exclude) {
        if (count <= 1) {
            return 0;
        }
        if (exclude < 0 || exclude >= count) {
            return RANDOM.nextInt(count);
        }
        int index = RANDOM.nextInt(count - 1);
        return index >= exclude ? index + 1 : index;
    }

    /**
     * A size in bytes as whole megabytes, rounded up, the unit the free-space checks compare with
     * (DisplayUtils.getAvailableSdCardSize).
     */
    public static long convertSize(long bytes) {
        long mb = 1024L * 1024L;
        return bytes <= 0 ? 0 : (bytes + mb - 1) / mb;
    }

    /** The numbers 0 to size - 1 in a random order. */
    public static int[] createIndexArray(int size) {
        int[] order = new int[Math.max(size, 0)];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        for (int i = order.length - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
        return order;
    }
}
