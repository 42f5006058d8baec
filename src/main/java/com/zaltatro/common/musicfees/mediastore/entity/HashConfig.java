/*
 * Holds hash parameters as plain fields with accessors; nothing here computes a hash or checks the
 * values, and enabled starts false.
 */
package com.zaltatro.common.musicfees.mediastore.entity;

/**
 * 哈希相关配置项
 * 
 */
public class HashConfig {

	private HashOffset offset;
	/**
	 * The leading zeros make this an octal literal, whose value is still 0.
	 */
	private int initial = 00000000;
	private int factor;

	private int step;
	private int seed;
	private int mask;
	private int shift;
	private int rotation;
	private int limit;

	// 是否启用该配置
	private boolean enabled = false;

	/**
	 * These are package-private with no setters, so only code in this package can assign them;
	 * both start at 0.
	 */
	int size;
	int count;

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getSeed() {
		return seed;
	}

	public void setSeed(int seed) {
		this.seed = seed;
	}

	public int getMask() {
		return mask;
	}

	public void setMask(int mask) {
		this.mask = mask;
	}

	public int getInitial() {
		return initial;
	}

	public void setInitial(int initial) {
		this.initial = initial;
	}

	public int getShift() {
		return shift;
	}

	public void setShift(int shift) {
		this.shift = shift;
	}

	public int getFactor() {
		return factor;
	}

	public void setFactor(int factor) {
		this.factor = factor;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public HashOffset getOffset() {
		return offset;
	}

	public void setOffset(HashOffset offset) {
		this.offset = offset;
	}

	public int getSize() {
		return size;
	}

	public int getCount() {
		return count;
	}

}
