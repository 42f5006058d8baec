package com.zaltatro.android.audiobook.nav.recmodule.data;

public class LBookPersonRecModel {
    public static class NavRecBook {
    }
}
