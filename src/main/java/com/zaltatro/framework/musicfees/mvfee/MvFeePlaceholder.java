/*
 * Declares an empty public class with no fields or methods.
 */
package com.zaltatro.framework.musicfees.mvfee;

public class MvFeePlaceholder {
}
