/*
 * Plain holder for one honor's name, icon and level, with a toString for logging.
 */
package com.zaltatro.fanxing.allinone.sdk.user.honor;

public class HonorEntity {
    public String honorName;
    public String honorIcon;
	public int honorLevel;

	@Override
	public String toString() {
		// The label printed is CelebrationHonourEntity, not the class name, and the int level is
		// printed inside quotes like the strings.
		return "CelebrationHonourEntity{" +
				"honorName='" + honorName + '\'' +
				", honorIcon='" + honorIcon + '\'' +
				", honorLevel='" + honorLevel + '\'' +
				'}';
	}
}
