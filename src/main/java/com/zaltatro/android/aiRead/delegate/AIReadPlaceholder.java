/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.zaltatro.android.aiRead.delegate;

public class AIReadPlaceholder {
}
