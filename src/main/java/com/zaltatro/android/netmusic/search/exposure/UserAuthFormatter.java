package com.zaltatro.android.netmusic.search.exposure;

/**
 * The label of a user's music identity, as the search banner's user card shows it: the identity
 * is a set of flags (0x01 演唱, 0x02 作词, 0x04 作曲); no flag gives an empty label.
 */
public class UserAuthFormatter {

    public static String format(int identity) {
        StringBuilder label = new StringBuilder();
        append(label, identity, 0x01, "演唱");
        append(label, identity, 0x02, "作词");
        append(label, identity, 0x04, "作曲");
        return label.toString();
    }

    private static void append(StringBuilder label, int identity, int flag, String name) {
        if ((identity & flag) == flag) {
            if (label.length() > 0) {
                label.append("、");
            }
            label.append(name);
        }
    }
}
