package com.zaltatro.common.useraccount.entity;

import java.io.Serializable;

/**
 * The user's grade as earlier versions kept it, a serialized object in the grade cache: whose
 * grade it is, the grade, and when it was known here (ms). The grade helper merges it once into
 * the new record. How those versions numbered the class for serialization is not known here.
 */
public class LegacyUserGradeInfo implements Serializable {
    public long userId;
    public int grade;
    public long localMillis;

    /** A record of a user, with the time it was known. */
    public static boolean isValid(LegacyUserGradeInfo info) {
        return info != null && info.userId > 0 && info.localMillis > 0;
    }
}
