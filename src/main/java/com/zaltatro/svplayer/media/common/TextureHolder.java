package com.zaltatro.svplayer.media.common;

/**
 * A texture a filter keeps for its output.
 */
public class TextureHolder {
}
