package com.zaltatro.framework.netmusic.bills.protocol;

import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;

import java.util.ArrayList;

/** The answers of the bill (program list) requests. */
public class BillInfo {

    /** A page of a singer's or user's programs: whether it loaded, the total and the raw answer. */
    public static class BillsResult {
        public boolean success;
        public int total;
        public String rawJson;
        public ArrayList<SingerProgram> programs;
    }
}
