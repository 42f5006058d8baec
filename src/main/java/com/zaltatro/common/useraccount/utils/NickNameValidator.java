package com.zaltatro.common.useraccount.utils;

/**
 * Checks a nickname that a user types: letters of any script, digits, spaces and the marks
 * _ - . · are allowed; anything else (symbols, emoji, control characters) is not.
 */
public class NickNameValidator {

    public static boolean containsIllegalChar(CharSequence text) {
        if (text == null) {
            return false;
        }
        String s = text.toString();
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.isLetterOrDigit(cp) || cp == ' ' || cp == '_' || cp == '-' || cp == '.' || cp == 0x00B7) {
                continue;
            }
            return true;
        }
        return false;
    }
}
