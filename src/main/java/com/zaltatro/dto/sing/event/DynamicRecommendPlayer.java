package com.zaltatro.dto.sing.event;

import com.zaltatro.dto.sing.scommon.PlayerBase;

/** A singer the karaoke service recommends to the player (one of the same hobby), as PlayerBase sends it. */
public class DynamicRecommendPlayer extends PlayerBase {
}
