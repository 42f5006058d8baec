package com.zaltatro.android.useraccount;

import com.zaltatro.common.useraccount.utils.UserAccountUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The star sign of a birthday written as "yyyy-MM-dd", as the user profile stores it. */
public class ConstellationUtil {

    /** The sign's name; "" when the birthday does not parse. */
    public static String getConstellation(String birthday) {
        if (birthday == null) {
            return "";
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday));
            return UserAccountUtils.getConstellation(calendar, "");
        } catch (ParseException e) {
            return "";
        }
    }
}
