/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.zaltatro.android.audioidentify.model;

public class Placeholder {
}
