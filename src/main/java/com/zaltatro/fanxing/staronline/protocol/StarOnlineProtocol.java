package com.zaltatro.fanxing.staronline.protocol;

/**
 * The request for a star's live state. The cloud list page only keeps a field of this type and
 * calls nothing on it, so it holds no members.
 */
public class StarOnlineProtocol {
}
