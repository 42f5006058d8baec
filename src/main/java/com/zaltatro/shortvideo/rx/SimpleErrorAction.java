package com.zaltatro.shortvideo.rx;

import com.zaltatro.fanxing.delegate.SimpleErrorAction1;

/** The short-video modules' name for the error handler that only logs; subclasses add their own handling. */
public class SimpleErrorAction extends SimpleErrorAction1 {
}
