package com.zaltatro.common.useraccount;

/**
 * The user's listening grade as the account server tells it: the current and next grade with the
 * points they start at, the points and listening minutes so far, and the times that the local
 * count of listening is kept against. Saved locally as JSON.
 */
public class UserGradeInfoNew {
    /** 1 when the server answered. */
    public int status;
    public int errorCode;
    public long userID;
    public int currentGrade;
    public long minPointOfCurrentGrade;
    public int nextGrade;
    public long minPointOfNextGrade;
    public long currentPoint;
    public int speedType;
    public long netTotalMinutes;
    /** Seconds listened that the server counted since the last report. */
    public long d_sec;
    /** Seconds listened locally that the server has not counted yet. */
    public long diff_sec;
    public int finish_percent = 100;
    public boolean isUpdateFinishPercent;
    /** The local listening count, in milliseconds. */
    public long localMillis;
    /** The server's time of the answer; Long.MIN_VALUE when unknown. */
    public long serverTime;

    /** Whether the info is a successful answer of the server. */
    public static boolean isSucceed(UserGradeInfoNew info) {
        return info != null && info.status == 1;
    }

    @Override
    public String toString() {
        return "UserGradeInfoNew{status=" + status + ", userID=" + userID + ", currentGrade=" + currentGrade
                + ", currentPoint=" + currentPoint + ", nextGrade=" + nextGrade + ", localMillis=" + localMillis + '}';
    }
}
