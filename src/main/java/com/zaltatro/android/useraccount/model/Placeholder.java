/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.zaltatro.android.useraccount.model;

public class Placeholder {
}
