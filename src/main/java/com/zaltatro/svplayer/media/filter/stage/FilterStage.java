package com.zaltatro.svplayer.media.filter.stage;

/**
 * A sub-stage that a filter runs inside itself.
 */
public interface FilterStage {
}
