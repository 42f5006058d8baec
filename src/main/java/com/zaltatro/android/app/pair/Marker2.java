/*
 * An empty class with no fields or methods, so it carries no state or behavior.
 */
package com.zaltatro.android.app.pair;

public class Marker2 {
}
