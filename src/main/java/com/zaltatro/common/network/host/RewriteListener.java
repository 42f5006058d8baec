package com.zaltatro.common.network.host;

/** Hears of the requests a HostRewriter rewrites (HostRewriter.getRewriteListener; null for none). */
public interface RewriteListener {
}
