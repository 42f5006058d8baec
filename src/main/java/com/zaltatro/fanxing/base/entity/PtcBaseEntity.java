package com.zaltatro.fanxing.base.entity;

/**
 * Marks the entities that the protocols fill from a server's JSON answer (Gson reads them by their field names,
 * so the build keeps their members). It has no members of its own.
 */
public interface PtcBaseEntity {
}
