package com.zaltatro.common.dbobserver;

/** A store whose changes are monitored, named by its uri. */
public interface Container {
    String getUriString();
}
