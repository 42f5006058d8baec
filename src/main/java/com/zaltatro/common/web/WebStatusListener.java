package com.zaltatro.common.web;

/** Hears how a web page does; the web page logic is one, and no member is called through this type yet. */
public interface WebStatusListener {
}
