package com.zaltatro.framework.database;

/** The singer status rows (type 3) of the singer share table. */
public class SingerStatusDao {
    /** The status type in the singer share table. */
    public static final int TYPE_STATUS = 3;

    /** True when the singer has a status row stamped after sinceTimeMills (the table keeps ids, not names). */
    public static boolean queryBySinger(long sinceTimeMills, long singerId, String singerName) {
        return SingerShareDao.existsSince(TYPE_STATUS, sinceTimeMills, singerId);
    }
}
