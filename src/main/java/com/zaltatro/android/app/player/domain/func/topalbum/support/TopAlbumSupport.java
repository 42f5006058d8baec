/*
 * Empty class with no fields or methods.
 */
package com.zaltatro.android.app.player.domain.func.topalbum.support;

public class TopAlbumSupport {

}
