/*
 * Static checks that fold several ProgramLoadState values into one answer. A null array gives
 * false from every method; an empty array gives true from the all methods and false from the any
 * methods. A null element makes the all methods return false and is skipped by the any methods.
 */
package com.zaltatro.android.audiobook.categoryRec;

import com.zaltatro.android.audiobook.entity.ProgramLoadState;

public class AdLoadStateChecker {

	public static boolean allFinished(ProgramLoadState... loadStates) {
		if (loadStates == null) return false;
		for (ProgramLoadState entity : loadStates) {
			if (entity == null || !entity.isFinished()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True as soon as one state is both succeeded and pending refresh; e.g. one succeeded state
	 * without refresh followed by one with refresh gives true.
	 */
	public static boolean anySucceededWithRefreshPending(ProgramLoadState... loadStates) {
		if (loadStates == null) return false;
		for (ProgramLoadState entity : loadStates) {
			if (entity != null && entity.isSucceeded() && entity.isRefreshPending()) {
				return true;
			}
		}
		return false;
	}

	public static boolean anySucceeded(ProgramLoadState... loadStates) {
		if (loadStates == null) return false;
		for (ProgramLoadState entity : loadStates) {
			if (entity != null && entity.isSucceeded()) {
				return true;
			}
		}
		return false;
	}

	public static boolean allSucceeded(ProgramLoadState... loadStates) {
		if (loadStates == null) return false;
		for (ProgramLoadState entity : loadStates) {
			if (entity == null || !entity.isSucceeded()) {
				return false;
			}
		}
		return true;
	}

	public static boolean allFailed(ProgramLoadState... loadStates) {
		if (loadStates == null) return false;
		for (ProgramLoadState entity : loadStates) {
			if (entity == null || !entity.isFailed()) {
				return false;
			}
		}
		return true;
	}
}
