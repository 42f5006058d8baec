/*
 * Empty class with no fields and no methods.
 */
package com.zaltatro.android.msgcenter.model;

public class Placeholder {
}
