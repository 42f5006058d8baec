/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.zaltatro.android.app.child;

public class Placeholder {
}
