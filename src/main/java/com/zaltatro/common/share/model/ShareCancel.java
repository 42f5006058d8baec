package com.zaltatro.common.share.model;

/** A QQ share the user left. */
public class ShareCancel {
}
