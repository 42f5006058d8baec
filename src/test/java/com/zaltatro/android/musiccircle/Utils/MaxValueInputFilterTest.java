package com.zaltatro.android.musiccircle.Utils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The birthday page's month field holds its number to the maximum that the page sets. */
@RunWith(RobolectricTestRunner.class)
public class MaxValueInputFilterTest {

    @Test
    public void aMonthAboveTwelveIsRefusedEvenInAnEmptyField() {
        EditText month = new EditText(RuntimeEnvironment.getApplication());
        month.setFilters(MaxValueInputFilter.addMaxValueFilter(month.getFilters(), 12));

        month.getText().insert(0, "99");
        assertEquals("", month.getText().toString());

        month.getText().insert(0, "1");
        month.getText().append("99999999999");
        assertEquals("1", month.getText().toString());

        month.getText().append("1");
        assertEquals("11", month.getText().toString());
    }
}
