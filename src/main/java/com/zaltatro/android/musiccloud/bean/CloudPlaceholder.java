/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.zaltatro.android.musiccloud.bean;

public class CloudPlaceholder {
}
