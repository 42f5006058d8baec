package com.zaltatro.common.utils;

/** The names of the checks that IntervalChecker spaces out. */
public class IntervalKeys {

    /** The carrier plan's authorisation check. */
    public static final String UNICOM_AUTH = "interval_unicom_auth";
}
