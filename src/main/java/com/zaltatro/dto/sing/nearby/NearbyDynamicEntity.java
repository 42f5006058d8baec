package com.zaltatro.dto.sing.nearby;

import com.zaltatro.dto.sing.event.EventInfo;

/** A post of the nearby feed (the neighbourhood's feed): a feed event, shown as one. */
public class NearbyDynamicEntity extends EventInfo {
}
