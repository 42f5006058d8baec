/*
 * Adds resource id, name, path, availability and expiry queries to MixIdentifiable.
 */
package com.zaltatro.framework.musicfees.feesmgr.entity;

public interface FeeResourceInfo extends MixIdentifiable {
    String getResourceId();

    String getResourceName();

    String getResourcePath();

    boolean isAvailable();

    boolean isExpired();
}
