package com.zaltatro.common.location;

/** A location callback under the name the location helpers extend: it receives fixes through onLocation(). */
public abstract class LocationListener extends LocationCallback {
}
