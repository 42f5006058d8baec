package com.zaltatro.common.utils;

/** A cache of resources the player page's handler keeps a field of; the page puts nothing in it. */
public class ResourceCache {
}
