/*
 * Holds one keyframe's type, start time and duration for the motion filter's animation setup.
 */
package com.media.magie;

public class AnimationKeyframe {

	int type;
	float startTime;
	float duration;

	public AnimationKeyframe(int type, float startTime, float duration) {
		super();
		this.type = type;
		this.startTime = startTime;
		this.duration = duration;
	}

}
