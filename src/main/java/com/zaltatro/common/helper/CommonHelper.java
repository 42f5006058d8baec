package com.zaltatro.common.helper;

/** A helper that the web page logic keeps a field for; it calls none of its members. */
public class CommonHelper {
}
