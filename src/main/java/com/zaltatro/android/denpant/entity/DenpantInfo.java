package com.zaltatro.android.denpant.entity;

/** The avatar pendant that the main screen holds for the user while it lives (dropped on logout). */
public class DenpantInfo {
}
