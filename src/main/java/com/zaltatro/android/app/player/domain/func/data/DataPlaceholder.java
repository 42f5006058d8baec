/*
 * Empty class with no fields or methods, so it holds no data.
 */
package com.zaltatro.android.app.player.domain.func.data;

public class DataPlaceholder {

}
