/*
 * Mutable value holder for the seek-bar state of one mix: integer and double progress, secondary
 * progress, three nullable display time strings, and duration and position counters. Equality,
 * hashing and the printed form all cover the same ten fields in declaration order, so two
 * instances with equal field values are equal and hash alike. The no-argument constructor goes
 * through the bitmask constructor, which leaves every number at zero and every string at null.
 */
package com.zaltatro.android.app.remixflutter.view.player_fragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SeekerInfo {
    private long mixId;
    private int progress;
    private double progressDouble;
    private int secondaryProgress;
    @Nullable
    private String currentTime;
    @Nullable
    private String totalTime;
    private long duration;
    @Nullable
    private String remainTime;
    private long positionSec;
    private long position;

    /**
     * Stores every argument as given, with no range checks; a null time string stays null until a
     * setter replaces it.
     */
    public SeekerInfo(long mixId, int progress, double progressDouble, int secondaryProgress, @Nullable String currentTime, @Nullable String totalTime, long duration, @Nullable String remainTime, long positionSec, long position) {
        this.mixId = mixId;
        this.progress = progress;
        this.progressDouble = progressDouble;
        this.secondaryProgress = secondaryProgress;
        this.currentTime = currentTime;
        this.totalTime = totalTime;
        this.duration = duration;
        this.remainTime = remainTime;
        this.positionSec = positionSec;
        this.position = position;
    }

    public final long getMixId() {
        return this.mixId;
    }

    public final void setMixId(long mixId) {
        this.mixId = mixId;
    }

    public final void setProgress(int progress) {
        this.progress = progress;
    }

    public final int getProgress() {
        return this.progress;
    }

    public final void setProgressDouble(double progressDouble) {
        this.progressDouble = progressDouble;
    }

    public final double getProgressDouble() {
        return this.progressDouble;
    }

    /**
     * Bitmask constructor: when bit k of i is set, the k-th parameter (mixId being bit 0) is
     * replaced by its default of 0, 0.0 or null and the passed value is ignored. For example i = 5
     * sets bits 0 and 2, so mixId and progressDouble take defaults while the other eight arguments
     * are kept. The marker argument is never read.
     */
    public SeekerInfo(long mixId, int progress, double progressDouble, int secondaryProgress, String currentTime, String totalTime, long duration, String remainTime, long positionSec, long position, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? 0 : mixId, (i & 2) != 0 ? 0 : progress, (i & 4) != 0 ? 0.0d : progressDouble, (i & 8) != 0 ? 0 : secondaryProgress, (i & 16) != 0 ? (String) null : currentTime, (i & 32) != 0 ? (String) null : totalTime, (i & 64) != 0 ? 0 : duration, (i & 128) != 0 ? (String) null : remainTime, (i & 256) != 0 ? 0 : positionSec, (i & 512) != 0 ? 0 : position);
    }

    public final void setCurrentTime(@Nullable String currentTime) {
        this.currentTime = currentTime;
    }

    @Nullable
    public final String getCurrentTime() {
        return this.currentTime;
    }

    public final void setTotalTime(@Nullable String totalTime) {
        this.totalTime = totalTime;
    }

    @Nullable
    public final String getTotalTime() {
        return this.totalTime;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final void setRemainTime(@Nullable String remainTime) {
        this.remainTime = remainTime;
    }

    public final void setPositionSec(long positionSec) {
        this.positionSec = positionSec;
    }

    public final long getPositionSec() {
        return this.positionSec;
    }

    public final long getPosition() {
        return this.position;
    }

    public final void setPosition(long position) {
        this.position = position;
    }

    public SeekerInfo() {
        // 1023 is 1 + 2 + ... + 512, all ten low bits, so every literal passed here is discarded
        // and each field takes its default.
        this(0, 0, 0.0d, 0, null, null, 0, null, 0, 0, 1023, null);
    }

    /**
     * The same reference returns true at once, and any non-SeekerInfo, including null, returns
     * false. Doubles go through Double.compare, so two NaN values match while 0.0 and -0.0 do not.
     * The strings are compared null-safely.
     */
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if ((other instanceof SeekerInfo)) {
                SeekerInfo that = (SeekerInfo) other;
                return this.mixId == that.mixId && this.progress == that.progress && Double.compare(this.progressDouble, that.progressDouble) == 0 && this.secondaryProgress == that.secondaryProgress && Intrinsics.areEqual(this.currentTime, that.currentTime) && Intrinsics.areEqual(this.totalTime, that.totalTime) && this.duration == that.duration && Intrinsics.areEqual(this.remainTime, that.remainTime) && this.positionSec == that.positionSec && this.position == that.position;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public int hashCode() {
        // Folds the fields with the usual 31 multiplier, in the same order that equals checks
        // them, so equal objects get equal hashes; boxing each value only borrows its hashCode.
        int result = ((Long.valueOf(this.mixId).hashCode() * 31 + Integer.valueOf(this.progress).hashCode()) * 31 + Double.valueOf(this.progressDouble).hashCode()) * 31 + Integer.valueOf(this.secondaryProgress).hashCode();
        String stringHashCode = this.currentTime;
        int hashCode;
        // Reused as totalTime's hash, and left at 0 when that string is null.
        int i = 0;
        if (stringHashCode != null) {
            hashCode = stringHashCode.hashCode();
        } else {
            hashCode = 0;
        }
        // The trailing multiplication by 31 prepares the slot for totalTime, whose hash is added
        // in the next step rather than here.
        result = (result * 31 + hashCode) * 31;
        stringHashCode = this.totalTime;
        if (stringHashCode != null) {
            i = stringHashCode.hashCode();
        }
        result = (((result + i) * 31) + Long.valueOf(this.duration).hashCode()) * 31;
        stringHashCode = this.remainTime;
        int remainHash = 0;
        if (stringHashCode != null) {
            remainHash = stringHashCode.hashCode();
        }
        result = ((result + remainHash) * 31 + Long.valueOf(this.positionSec).hashCode()) * 31;
        return result + Long.valueOf(this.position).hashCode();
    }

    @NotNull
    public String toString() {
        // Prints under the label NewSeekerInfo rather than the class name, so log searches need
        // that prefix.
        return "NewSeekerInfo(mixId=" + this.mixId + ", progress=" + this.progress + ", progressDouble=" + this.progressDouble + ", secondaryProgress=" + this.secondaryProgress + ", currentTime=" + this.currentTime + ", totalTime=" + this.totalTime + ", duration=" + this.duration + ", remainTime=" + this.remainTime + ", positionSec=" + this.positionSec + ", position=" + this.position + ")";
    }
}
