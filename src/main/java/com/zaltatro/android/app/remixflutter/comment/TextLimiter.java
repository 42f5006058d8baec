/*
 * Truncates a string once its weighted length goes past 200. A char whose UTF-8 form takes three
 * bytes counts as 2, and any other char counts as 1.
 */
package com.zaltatro.android.app.remixflutter.comment;

import java.io.UnsupportedEncodingException;

public class TextLimiter {

    public static String truncateToLimit(String value) {
        int input_count = 0;// 输入字符个数
        int index;
        int count = value.length();
        for (index = 0; index < count; index++) {
            String item = value.substring(index, index + 1);
            try {
                int len = item.getBytes("utf-8").length;
                if (len == 3) {
                    input_count = input_count + 2;
                } else {
                    input_count = input_count + 1;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The char that crosses the limit is excluded. For example, 100 three-byte chars total
            // exactly 200 and are kept whole; a 101st raises the total to 202, so the first 100
            // are returned.
            if (input_count > 200) {
                return value.substring(0, index);
            }
        }

        return value;
    }
}
