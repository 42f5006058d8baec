/*
 * Rejects an edit to a text field when the whole resulting text is a number above a set maximum.
 * Also offers a helper that appends such a filter to an existing filter array.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MaxValueInputFilter implements InputFilter {
    /**
     * Zero or less turns the limit off; the constructor always replaces this -1.
     */
    private int maxValue = -1;

    public MaxValueInputFilter(int max) {
        maxValue = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // Deletions (empty source) pass without the range check.
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        int value;
        String text = "";
        try {
            // Rebuilds the text as it would read after the edit: dest before dstart, then the new
            // chars, then dest after dend. For example, with max 100 and dest "12", typing "3" at
            // the end gives "123". That exceeds 100, so "" is returned and the field keeps "12".
            CharSequence before = dest.subSequence(0, dstart);
            CharSequence after = dest.subSequence(dend, dest.length());
            CharSequence cur = source.subSequence(start, end);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(before).append(cur).append(after);
            text = builder.toString();
            value = Integer.parseInt(text);
            // Values at or below the maximum are accepted, including negative ones such as "-500".
            if (maxValue > 0) {
                if (value > maxValue) {
                    return "";
                }
            }

        } catch (Exception ex) {
            // Text that is not a number is accepted as typed; digits that overflow int exceed
            // any max.
            if (maxValue > 0 && text.length() > 0 && TextUtils.isDigitsOnly(text)) {
                return "";
            }
            return source;
        }

        return source;
    }

    public static InputFilter[] addMaxValueFilter(InputFilter[] inputFilters, int max) {
        return appendFilter(inputFilters, new MaxValueInputFilter(max));
    }


    public static InputFilter[] appendFilter(InputFilter[] inputFilters, InputFilter filter) {
        // A null filter leaves the array as given, or returns an empty array for null input.
        if (filter == null) {
            return inputFilters != null ? inputFilters : new InputFilter[0];
        }
        if (inputFilters == null) {
            return new InputFilter[]{filter};
        } else {
            // Builds a new array holding the non-null existing filters in order, with the new one
            // last; the passed array is not modified.
            List<InputFilter> filters = new ArrayList<>();
            for (InputFilter inputFilter : inputFilters) {
                if (inputFilter != null) {
                    filters.add(inputFilter);
                }
            }
            filters.add(filter);
            inputFilters = new InputFilter[filters.size()];
            filters.toArray(inputFilters);
            return inputFilters;
        }
    }

}
