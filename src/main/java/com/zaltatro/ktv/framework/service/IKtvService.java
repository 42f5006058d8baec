/*
 * Defines a Binder interface for a remote service, plus the server-side Stub that turns incoming
 * transactions into calls on that interface. A call arrives at onTransact as a numeric code and a
 * data Parcel. dispatchTransaction checks the interface token, reads the arguments in a fixed
 * order, calls the matching abstract method and writes the outcome into the reply Parcel. Nearly
 * every reply starts with an empty exception header, followed by any result value. A subclass
 * supplies all behaviour by implementing the abstract methods. Stub only decodes arguments,
 * encodes results and runs StackTraceHelper.afterTransact after each dispatch that returns
 * normally.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;
import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;
import com.zaltatro.ktv.framework.common.entity.ByteData;
import com.zaltatro.ktv.framework.common.entity.KtvFileMediaProbeEntity;
import com.zaltatro.ktv.framework.common.entity.RecordParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote callers reach each method through the numeric transaction code handled in
 * Stub.dispatchTransaction, not through the order of declarations here. Changing a case number, or
 * the order in which a case reads its arguments, therefore breaks any caller built against the
 * current numbering.
 */
public interface IKtvService extends IInterface {
    /**
     * Reached by code 85 with one int argument; the boolean result is sent back as int 1 for true
     * and 0 for false.
     */
    boolean checkEnabled(int i) throws RemoteException;

    /**
     * Reached by code 113; takes one int, and the reply carries only the exception header.
     */
    void clearSlot(int i) throws RemoteException;

    /**
     * Reached by code 114; the long result is written into the reply right after the exception
     * header.
     */
    long getSlotTime(int i) throws RemoteException;

    /**
     * Reached by code 117 with a single int; no result value follows the exception header.
     */
    void stopSlot(int i) throws RemoteException;

    /**
     * Reached by code 123; the boolean result travels back as int 1 or 0.
     */
    boolean isSlotActive(int i) throws RemoteException;

    /**
     * Reached by code 53 with one int and no result value.
     */
    void startSlot(int i) throws RemoteException;

    /**
     * Reached by code 55; the int result is written after the exception header.
     */
    int getSlotCount(int i) throws RemoteException;

    /**
     * Reached by code 56 with one int argument.
     */
    void pauseSlot(int i) throws RemoteException;

    /**
     * Reached by code 57 with one int argument.
     */
    void resumeSlot(int i) throws RemoteException;

    /**
     * Reached by code 137 with one int argument.
     */
    void releaseSlot(int i) throws RemoteException;

    /**
     * Reached by code 138; the long result follows the exception header.
     */
    long getSlotDuration(int i) throws RemoteException;

    /**
     * Reached by code 156 with one int argument.
     */
    void closeSlot(int i) throws RemoteException;

    /**
     * Reached by code 159; the returned listener is sent back as its binder, or as a null binder
     * when this method returns null.
     */
    KtvInfoListener getSessionAt(int i) throws RemoteException;

    /**
     * Reached by code 166 with one int argument.
     */
    void selectSlot(int i) throws RemoteException;

    /**
     * Reached by code 168 with one int argument.
     */
    void prepareSlot(int i) throws RemoteException;

    /**
     * Reached by code 63 with one int argument.
     */
    void finishSlot(int i) throws RemoteException;

    /**
     * Reached by code 160 with one int argument.
     */
    void cancelSlot(int i) throws RemoteException;

    /**
     * Reached by code 161 with one int argument.
     */
    void abortSlot(int i) throws RemoteException;

    /**
     * Reached by code 73; four ints are read in parameter order and the int result is written
     * back.
     */
    int computeRange(int i, int i2, int i3, int i4) throws RemoteException;

    /**
     * Reached by code 13; the long result follows the exception header.
     */
    long getTimestamp(int i) throws RemoteException;

    /**
     * Reached by code 108 with one string. A null result is sent as marker 0; otherwise marker 1
     * is followed by the entity's own Parcel form.
     */
    KtvFileMediaProbeEntity probeFile(String str) throws RemoteException;

    /**
     * Reached by code 22; the only argument-free reset in the table apart from clearAll, stopAll,
     * pauseAll and stopRecording.
     */
    void reset() throws RemoteException;

    /**
     * Reached by code 62; the int is read first, then the double.
     */
    void setSlotDouble(int i, double d) throws RemoteException;

    /**
     * Reached by code 33; the int is read first, then the float.
     */
    void setSlotFloat(int i, float f) throws RemoteException;

    /**
     * Reached by code 60; an int, then two floats in parameter order.
     */
    void setSlotPair(int i, float f, float f2) throws RemoteException;

    /**
     * Reached by code 24 with two ints.
     */
    void setSlotInt(int i, int i2) throws RemoteException;

    /**
     * Reached by code 87 with three ints.
     */
    void setSlotIntPair(int i, int i2, int i3) throws RemoteException;

    /**
     * Reached by code 26 with five ints, read in parameter order.
     */
    void setSlotRect(int i, int i2, int i3, int i4, int i5) throws RemoteException;

    /**
     * Reached by code 103; three ints, then a boolean sent as an int where any nonzero value means
     * true.
     */
    void setSlotFlagged(int i, int i2, int i3, boolean z) throws RemoteException;

    /**
     * Reached by code 139; two ints, then a boolean decoded from an int.
     */
    void setSlotToggle(int i, int i2, boolean z) throws RemoteException;

    /**
     * Reached by code 44; an int, then a long.
     */
    void setSlotLong(int i, long j) throws RemoteException;

    /**
     * Reached by code 46; an int, a long, then a boolean decoded from an int.
     */
    void setSlotLongFlag(int i, long j, boolean z) throws RemoteException;

    /**
     * Reached by code 30. kGFile is null when the caller wrote a zero marker, and the two longs
     * follow the optional file data. No reply data is written for this call.
     */
    void addFileSegment(int i, KGFile kGFile, long j, long j2) throws RemoteException;

    /**
     * Reached by code 37; recordParam is null when the caller's marker int was zero.
     */
    void setRecordParam(int i, RecordParam recordParam) throws RemoteException;

    /**
     * Reached by code 12; the listener is rebuilt from the binder the caller passed.
     */
    void setPlaybackListener(int i, KtvPlaybackListener ktvPlaybackListener) throws RemoteException;

    /**
     * Reached by code 11; the listener is rebuilt from a binder read after the int.
     */
    void setSaveListener(int i, KtvSaveListener ktvSaveListener) throws RemoteException;

    /**
     * Reached by code 5; the listener is rebuilt from a binder.
     */
    void setRecordListener(int i, KtvRecordListener recordListener) throws RemoteException;

    /**
     * Reached by code 76; the listener is rebuilt from a binder.
     */
    void setScoreListener(int i, KtvScoreListener scoreListener) throws RemoteException;

    /**
     * Reached by code 9; receives a MergeCompletionListener rebuilt from a binder.
     */
    void setMixListener(int i, MergeCompletionListener mergeCompletionListener) throws RemoteException;

    /**
     * Reached by code 8; receives a PlayerBufferListener rebuilt from a binder.
     */
    void setSongListener(int i, PlayerBufferListener playerBufferListener) throws RemoteException;

    /**
     * Reached by code 1; receives a PlayerCompletionListener rebuilt from a binder.
     */
    void setPlayerListener(int i, PlayerCompletionListener playerCompletionListener) throws RemoteException;

    /**
     * Reached by code 3; receives a PlayerErrorListener rebuilt from a binder.
     */
    void setProgressListener(int i, PlayerErrorListener playerErrorListener) throws RemoteException;

    /**
     * Reached by code 4; receives a KtvInfoListener rebuilt from a binder.
     */
    void setSessionCallback(int i, KtvInfoListener infoListener) throws RemoteException;

    /**
     * Reached by code 6; receives a KtvPreparedListener rebuilt from a binder.
     */
    void setPitchListener(int i, KtvPreparedListener preparedListener) throws RemoteException;

    /**
     * Reached by code 2; receives a KtvStateListener rebuilt from a binder.
     */
    void setStateListener(int i, KtvStateListener ktvStateListener) throws RemoteException;

    /**
     * Reached by code 7; receives a KtvErrorListener rebuilt from a binder.
     */
    void setErrorListener(int i, KtvErrorListener startRecordListener) throws RemoteException;

    /**
     * Reached by code 10; receives a KtvVolumeListener rebuilt from a binder.
     */
    void setVolumeListener(int i, KtvVolumeListener ktvVolumeListener) throws RemoteException;

    /**
     * Reached by code 27; an int, then a string that may be null.
     */
    void setSlotName(int i, String str) throws RemoteException;

    /**
     * Reached by code 38; the order on the wire is int, string, int.
     */
    void setNamedInt(int i, String str, int i2) throws RemoteException;

    /**
     * Reached by code 112; the order is int, string, int, int.
     */
    void setNamedIntPair(int i, String str, int i2, int i3) throws RemoteException;

    /**
     * Reached by code 29; the order is int, string, long.
     */
    void setNamedLong(int i, String str, long j) throws RemoteException;

    /**
     * Reached by code 118; the order is int, string, long, long.
     */
    void setNamedLongPair(int i, String str, long j, long j2) throws RemoteException;

    /**
     * Reached by code 91; the order is int, string, three longs, then a boolean decoded from an
     * int.
     */
    void setNamedTimed(int i, String str, long j, long j2, long j3, boolean z) throws RemoteException;

    /**
     * Reached by code 31; the long is read before the marker for the optional RecordParam.
     */
    void setNamedRecord(int i, String str, long j, RecordParam recordParam) throws RemoteException;

    /**
     * Reached by code 28; recordParam is null when its marker int is zero.
     */
    void setNamedRecordOnly(int i, String str, RecordParam recordParam) throws RemoteException;

    /**
     * Reached by code 39; two strings sit between the two ints.
     */
    void setNamedPair(int i, String str, String str2, int i2) throws RemoteException;

    /**
     * Reached by code 40; the order is int, string, string, int, long, long, string.
     */
    void setNamedFull(int i, String str, String str2, int i2, long j, long j2, String str3) throws RemoteException;

    /**
     * Reached by code 89; two strings and two longs precede the listener binder.
     */
    void setNamedListener(int i, String str, String str2, long j, long j2, MergeSegmentListener mergeSegmentListener) throws RemoteException;

    /**
     * Reached by code 90; the same as setNamedListener but with a third string before the longs.
     */
    void setNamedListenerExt(int i, String str, String str2, String str3, long j, long j2, MergeSegmentListener mergeSegmentListener) throws RemoteException;

    /**
     * Reached by code 149; eight strings sit between the leading int and the trailing int, then
     * the listener binder.
     */
    void setUploadCallback(int i, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, int i2, KtvUploadListener ktvUploadListener) throws RemoteException;

    /**
     * Reached by code 100; an int, then a boolean decoded from an int.
     */
    void setSlotEnabled(int i, boolean z) throws RemoteException;

    /**
     * Reached by code 134; an int, then two booleans, each decoded from its own int.
     */
    void setSlotEnabledPair(int i, boolean z, boolean z2) throws RemoteException;

    /**
     * Reached by code 104; the double array comes after the int and before the two booleans.
     */
    void setSlotSpectrum(int i, double[] dArr, boolean z, boolean z2) throws RemoteException;

    /**
     * Reached by code 102; an int, then an int array.
     */
    void setSlotIntArray(int i, int[] iArr) throws RemoteException;

    /**
     * Reached by code 147; the int array sits between the two ints.
     */
    void setSlotArray(int i, int[] iArr, int i2) throws RemoteException;

    /**
     * Reached by code 144; takes one long and no leading int.
     */
    void setBaseTime(long j) throws RemoteException;

    /**
     * Reached by code 126; the ByteData is read in and then written back into the reply after the
     * call, so changes made here reach the caller.
     */
    void setSlotByteData(ByteData byteData) throws RemoteException;

    /**
     * Reached by code 93; takes only the listener binder.
     */
    void setDataListener(KtvDataListener ktvDataListener) throws RemoteException;

    /**
     * Reached by code 152; two strings, five ints, then the listener binder.
     */
    void startRecording(String str, String str2, int i, int i2, int i3, int i4, int i5, MergeSegmentListener mergeSegmentListener) throws RemoteException;

    /**
     * Reached by code 157; two strings, then the listener binder.
     */
    void startPlayback(String str, String str2, MergeSegmentListener mergeSegmentListener) throws RemoteException;

    /**
     * Reached by code 107; a string, then a boolean decoded from an int.
     */
    void setNamedFlag(String str, boolean z) throws RemoteException;

    /**
     * Reached by code 164; the list is rebuilt element by element with KtvGenericOpus.CREATOR.
     */
    void setOpusList(List<KtvGenericOpus> list) throws RemoteException;

    /**
     * Reached by code 153; the boolean comes first on the wire, then the long.
     */
    void setFlagTime(boolean z, long j) throws RemoteException;

    /**
     * Reached by code 45; two booleans, each decoded from its own int.
     */
    void setFlagPair(boolean z, boolean z2) throws RemoteException;

    /**
     * Reached by code 154; a single float array.
     */
    void setFloatArray(float[] fArr) throws RemoteException;

    /**
     * Reached by code 96; the array comes before the int, the reverse of setSlotIntArray's order.
     */
    void setArrayOffset(int[] iArr, int i) throws RemoteException;

    /**
     * Reached by code 148; a string and two longs in, and the byte array result is written with
     * writeByteArray.
     */
    byte[] readSegment(String str, long j, long j2) throws RemoteException;

    /**
     * Reached by code 79; takes no arguments and returns an int.
     */
    int getState() throws RemoteException;

    /**
     * Reached by code 74; four ints in, one int out.
     */
    int computeOffset(int i, int i2, int i3, int i4) throws RemoteException;

    /**
     * Reached by code 68; five ints in, one int out.
     */
    int computeOffsetRect(int i, int i2, int i3, int i4, int i5) throws RemoteException;

    /**
     * Reached by code 14; the long result follows the exception header.
     */
    long getSlotPosition(int i) throws RemoteException;

    /**
     * Reached by code 109; uses the same null-marker reply shape as probeFile.
     */
    KtvFileMediaProbeEntity probeFileInfo(String str) throws RemoteException;

    /**
     * Reached by code 25 with two ints.
     */
    void setSlotIntB(int i, int i2) throws RemoteException;

    /**
     * Reached by code 49; an int, then a long.
     */
    void setSlotLongB(int i, long j) throws RemoteException;

    /**
     * Reached by code 43; recordParam is null when its marker is zero.
     */
    void setSlotRecord(int i, RecordParam recordParam) throws RemoteException;

    /**
     * Reached by code 32; an int, then a string.
     */
    void setSlotText(int i, String str) throws RemoteException;

    /**
     * Reached by code 42; the order is int, string, string, int, long, long.
     */
    void configureSegment(int i, String str, String str2, int i2, long j, long j2) throws RemoteException;

    /**
     * Reached by code 110; an int, then a boolean decoded from an int.
     */
    void setSlotFlagB(int i, boolean z) throws RemoteException;

    /**
     * Reached by code 15; one int in, one int out.
     */
    int getIndex(int i) throws RemoteException;

    /**
     * Reached by code 69; five ints in, one int out.
     */
    int computeIndex(int i, int i2, int i3, int i4, int i5) throws RemoteException;

    /**
     * Reached by code 124; takes no arguments.
     */
    void stopAll() throws RemoteException;

    /**
     * Reached by code 34 with two ints.
     */
    void setSlotIntC(int i, int i2) throws RemoteException;

    /**
     * Reached by code 54; an int, then a long.
     */
    void setIndexLong(int i, long j) throws RemoteException;

    /**
     * Reached by code 115; an int, then a string.
     */
    void setIndexName(int i, String str) throws RemoteException;

    /**
     * Reached by code 84; an int, then a boolean decoded from an int.
     */
    void setIndexFlag(int i, boolean z) throws RemoteException;

    /**
     * Reached by code 136; takes a single string.
     */
    void removeByName(String str) throws RemoteException;

    /**
     * Reached by code 99; a single boolean decoded from an int.
     */
    void setMuted(boolean z) throws RemoteException;

    /**
     * Reached by code 125; takes no arguments.
     */
    void pauseAll() throws RemoteException;

    /**
     * Reached by code 35 with two ints.
     */
    void setOffsetPair(int i, int i2) throws RemoteException;

    /**
     * Reached by code 145; an int, then a long.
     */
    void setOffsetLong(int i, long j) throws RemoteException;

    /**
     * Reached by code 119; an int, then a string.
     */
    void setOffsetName(int i, String str) throws RemoteException;

    /**
     * Reached by code 122; an int, then a boolean decoded from an int.
     */
    void setOffsetFlag(int i, boolean z) throws RemoteException;

    /**
     * Reached by code 143; takes a single string.
     */
    void deleteByName(String str) throws RemoteException;

    /**
     * Reached by code 16; the boolean result is returned as int 1 or 0.
     */
    boolean isOffsetSet(int i) throws RemoteException;

    /**
     * Reached by code 65; two ints in, one int out.
     */
    int queryIntPair(int i, int i2) throws RemoteException;

    /**
     * Reached by code 173; the Bundle is null when its marker is zero, and the int result is
     * written back.
     */
    int queryBundle(int i, Bundle bundle) throws RemoteException;

    /**
     * Reached by code 174; an int and a string in, one int out.
     */
    int queryString(int i, String str) throws RemoteException;

    /**
     * Reached by code 172; the order is int, int, long, int, string.
     */
    void notifyRange(int i, int i2, long j, int i3, String str) throws RemoteException;

    /**
     * Reached by code 41; an int, then four strings.
     */
    void notifyStrings(int i, String str, String str2, String str3, String str4) throws RemoteException;

    /**
     * Reached by code 150; same wire shape as setUploadCallback: int, eight strings, int, listener
     * binder.
     */
    void submitTask(int i, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, int i2, KtvUploadListener ktvUploadListener) throws RemoteException;

    /**
     * Reached by code 155; six strings, then a float array, a long, an int and the listener
     * binder.
     */
    void submitTaskWithSpectrum(int i, String str, String str2, String str3, String str4, String str5, String str6, float[] fArr, long j, int i2, MergeSegmentListener mergeSegmentListener) throws RemoteException;

    /**
     * Reached by code 175; the long is read before the two ints.
     */
    void postTiming(long j, int i, int i2) throws RemoteException;

    /**
     * Reached by code 176; the order is long, int, string.
     */
    void postNamed(long j, int i, String str) throws RemoteException;

    /**
     * Reached by code 170; takes only the callback binder.
     */
    void registerListener(KtvVoicePlayCallback ktvVoicePlayCallback) throws RemoteException;

    /**
     * Reached by code 146; takes three strings.
     */
    void sendRecord(String str, String str2, String str3) throws RemoteException;

    /**
     * Reached by code 151; five strings, two longs, then an int.
     */
    void sendUpload(String str, String str2, String str3, String str4, String str5, long j, long j2, int i) throws RemoteException;

    /**
     * Reached by code 177; the list arrives as an ArrayList of strings.
     */
    void setPlaylist(List<String> list) throws RemoteException;

    /**
     * Reached by code 162; the boolean result is sent as int 1 or 0.
     */
    boolean isReady() throws RemoteException;

    /**
     * Reached by code 163; both arrays are read in order, and the result goes back through
     * writeByteArray.
     */
    byte[] transformBytes(byte[] bArr, byte[] bArr2) throws RemoteException;

    /**
     * Reached by code 17; one int in, one int out.
     */
    int getLevel(int i) throws RemoteException;

    /**
     * Reached by code 94; takes no arguments.
     */
    void clearAll() throws RemoteException;

    /**
     * Reached by code 64 with two ints.
     */
    void setLevelPair(int i, int i2) throws RemoteException;

    /**
     * Reached by code 116; an int, then a string.
     */
    void setLevelName(int i, String str) throws RemoteException;

    /**
     * Reached by code 133; an int, then a boolean decoded from an int.
     */
    void setLevelFlag(int i, boolean z) throws RemoteException;

    /**
     * Reached by code 95; takes no arguments and returns an int.
     */
    int getVersion() throws RemoteException;

    /**
     * Reached by code 18; one int in, one int out.
     */
    int getVolume(int i) throws RemoteException;

    /**
     * Reached by code 67; two ints in, one int out.
     */
    int computeVolume(int i, int i2) throws RemoteException;

    /**
     * Reached by code 128; an int, then a string.
     */
    void setVolumeName(int i, String str) throws RemoteException;

    /**
     * Reached by code 135; an int, then a boolean decoded from an int.
     */
    void setVolumeFlag(int i, boolean z) throws RemoteException;

    /**
     * Reached by code 97; takes no arguments and returns an int.
     */
    int getMode() throws RemoteException;

    /**
     * Reached by code 19; one int in, one int out.
     */
    int getModeAt(int i) throws RemoteException;

    /**
     * Reached by code 75; two ints in, one int out.
     */
    int computeMode(int i, int i2) throws RemoteException;

    /**
     * Reached by code 129; an int, then a string.
     */
    void setModeName(int i, String str) throws RemoteException;

    /**
     * Reached by code 98; takes no arguments and returns an int.
     */
    int getQuality() throws RemoteException;

    /**
     * Reached by code 20; one int in, one int out.
     */
    int getQualityAt(int i) throws RemoteException;

    /**
     * Reached by code 72; two ints in, one int out.
     */
    int computeQuality(int i, int i2) throws RemoteException;

    /**
     * Reached by code 130; an int, then a string.
     */
    void setQualityName(int i, String str) throws RemoteException;

    /**
     * Reached by code 101; the float result is written with writeFloat.
     */
    float getRate() throws RemoteException;

    /**
     * Reached by code 21 with one int.
     */
    void resetTrack(int i) throws RemoteException;

    /**
     * Reached by code 81 with two ints.
     */
    void setTrackPair(int i, int i2) throws RemoteException;

    /**
     * Reached by code 66; two ints in, one int out.
     */
    int queryIntMode(int i, int i2) throws RemoteException;

    /**
     * Reached by code 171; it decodes the callback the same way registerListener does, from a
     * binder.
     */
    void unregisterListener(KtvVoicePlayCallback ktvVoicePlayCallback) throws RemoteException;

    /**
     * Reached by code 105; takes no arguments.
     */
    void stopRecording() throws RemoteException;

    /**
     * Reached by code 23 with one int.
     */
    void clearTrack(int i) throws RemoteException;

    /**
     * Reached by code 82 with two ints.
     */
    void setTrackIndex(int i, int i2) throws RemoteException;

    /**
     * Reached by code 36 with one int.
     */
    void discardSlot(int i) throws RemoteException;

    /**
     * Reached by code 86 with two ints.
     */
    void setTrackRange(int i, int i2) throws RemoteException;

    /**
     * Reached by code 106; the boolean result is sent as int 1 or 0.
     */
    boolean isPlaying() throws RemoteException;

    /**
     * Reached by code 111; takes no arguments and returns an int.
     */
    int getPosition() throws RemoteException;

    /**
     * Reached by code 47 with one int.
     */
    void seekTo(int i) throws RemoteException;

    /**
     * Reached by code 88 with two ints.
     */
    void setTrackPosition(int i, int i2) throws RemoteException;

    /**
     * Reached by code 131; takes no arguments and returns an int.
     */
    int getBufferSize() throws RemoteException;

    /**
     * Reached by code 48 with one int.
     */
    void flushBuffer(int i) throws RemoteException;

    /**
     * Reached by code 120 with two ints.
     */
    void setBufferSize(int i, int i2) throws RemoteException;

    /**
     * Reached by code 50 with one int.
     */
    void enableTrack(int i) throws RemoteException;

    /**
     * Reached by code 121 with two ints.
     */
    void setEnableTrack(int i, int i2) throws RemoteException;

    /**
     * Reached by code 158; the array result goes back through writeByteArray.
     */
    byte[] getSnapshot() throws RemoteException;

    /**
     * Reached by code 165; the list is written with writeTypedList, each element in its own Parcel
     * form.
     */
    List<KtvGenericOpus> getOpusList() throws RemoteException;

    /**
     * Reached by code 51 with one int.
     */
    void muteTrack(int i) throws RemoteException;

    /**
     * Reached by code 127 with two ints.
     */
    void setMuteTrack(int i, int i2) throws RemoteException;

    /**
     * Reached by code 167; takes no arguments and returns an int.
     */
    int getSampleRate() throws RemoteException;

    /**
     * Reached by code 52 with one int.
     */
    void unmuteTrack(int i) throws RemoteException;

    /**
     * Reached by code 132 with two ints.
     */
    void setSampleRate(int i, int i2) throws RemoteException;

    /**
     * Reached by code 58; the float result is written with writeFloat.
     */
    float getGain(int i) throws RemoteException;

    /**
     * Reached by code 169; a null result is sent as marker 0, otherwise marker 1 and the object's
     * Parcel form.
     */
    KtvGenericOpus getCurrentOpus() throws RemoteException;

    /**
     * Reached by code 140 with two ints.
     */
    void setGainTrack(int i, int i2) throws RemoteException;

    /**
     * Reached by code 59; the float result is written with writeFloat.
     */
    float getPitch(int i) throws RemoteException;

    /**
     * Reached by code 141 with two ints.
     */
    void setPitchTrack(int i, int i2) throws RemoteException;

    /**
     * Reached by code 61; the only method whose result is written with writeDouble.
     */
    double getTempo(int i) throws RemoteException;

    /**
     * Reached by code 142 with two ints.
     */
    void setTempoTrack(int i, int i2) throws RemoteException;

    /**
     * Reached by code 70; one int in, one int out.
     */
    int getEcho(int i) throws RemoteException;

    /**
     * Reached by code 71; one int in, one int out.
     */
    int getReverb(int i) throws RemoteException;

    /**
     * Reached by code 77 with one int.
     */
    void applyReverb(int i) throws RemoteException;

    /**
     * Reached by code 78 with one int.
     */
    void applyEcho(int i) throws RemoteException;

    /**
     * Reached by code 80; one int in, one int out.
     */
    int getEq(int i) throws RemoteException;

    /**
     * Reached by code 92 with one int.
     */
    void applyEq(int i) throws RemoteException;

    /**
     * Reached by code 83; one int in, one int out.
     */
    int getNoise(int i) throws RemoteException;

    /**
     * Receiving side of the interface: a concrete subclass implements the abstract methods, and
     * Binder delivers each incoming call to onTransact on a Binder thread. Several calls can
     * therefore reach the implementation at the same time.
     */
    public static abstract class Stub extends Binder implements IKtvService {
        public Stub() {
            // Registers this object under the descriptor string. Binder's queryLocalInterface can
            // then hand back this very object to callers in the same process, and the descriptor
            // must match the token each case checks with enforceInterface.
            attachInterface(this, "com.zaltatro.ktv.framework.service.IKtvService");
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own Binder, so the object passed to other processes is this
            // instance.
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Keeping the dispatch result in a local lets afterTransact run before the result is
            // returned.
            boolean onTransact = dispatchTransaction(i, parcel, parcel2, i2);
            // Runs with the code and reply after any case returns, including the default case. If
            // dispatchTransaction throws, Java leaves onTransact before reaching this line, so the
            // hook does not run.
            StackTraceHelper.afterTransact(i, parcel2);
            // True tells Binder the code was handled. False comes only from the base handling in
            // the default case.
            return onTransact;
        }

        /**
         * Decodes one transaction. Parcel values carry no names, so each case must read its
         * arguments in exactly the order the caller wrote them. Each case then calls the
         * implementation and writes the exception header before any result, which is the layout a
         * reader of the reply expects.
         */
        private boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Set only in case 126, where it is both read and written back.
            ByteData byteData;
            // These optional values start as null and stay null when the caller's presence marker
            // is zero, so the implementation can receive null for them.
            Bundle bundle = null;
            KGFile kGFile = null;
            RecordParam recordParam = null;
            // One code is answered before the switch: its reply holds just the descriptor string,
            // with no exception header and no token check.
            if (i != 1598968902) {
                // Shared by the boolean-reading cases that start from false and set it only when
                // an int is nonzero. Only one case runs per call, so no value carries over between
                // transactions.
                boolean z = false;
                switch (i) {
                    // Cases 1 to 12 share one shape: an int, then a binder turned into a listener
                    // by that listener type's own Stub.asInterface, then the setter call.
                    case 1:
                        // Throws a SecurityException when the token the caller wrote does not
                        // match this descriptor, before any argument is read.
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt = parcel.readInt();
                        // The binder may belong to another process, so the object passed on is
                        // whatever the listener Stub's asInterface makes of it.
                        PlayerCompletionListener playerListener = PlayerCompletionListener.Stub.asInterface(parcel.readStrongBinder());
                        // Called once all arguments are read and before the implementation runs,
                        // as in every case.
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setPlayerListener(readInt, playerListener);
                        // If setPlayerListener throws, this line is never reached and the
                        // exception passes out of onTransact to Binder.
                        parcel2.writeNoException();
                        return true;
                    case 2:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt2 = parcel.readInt();
                        KtvStateListener stateListener = KtvStateListener.Stub.asInterface(parcel.readStrongBinder());
                        // Runs after the listener is decoded, so it sees the data position past
                        // the last argument.
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setStateListener(readInt2, stateListener);
                        parcel2.writeNoException();
                        return true;
                    case 3:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt3 = parcel.readInt();
                        PlayerErrorListener progressListener = PlayerErrorListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setProgressListener(readInt3, progressListener);
                        parcel2.writeNoException();
                        return true;
                    case 4:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt4 = parcel.readInt();
                        KtvInfoListener sessionCallback = KtvInfoListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSessionCallback(readInt4, sessionCallback);
                        parcel2.writeNoException();
                        return true;
                    // The setters in cases 4 to 12 differ from case 1 only in listener type and
                    // method; the data still holds the int first and the binder second.
                    case 5:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt5 = parcel.readInt();
                        KtvRecordListener recordListener = KtvRecordListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setRecordListener(readInt5, recordListener);
                        parcel2.writeNoException();
                        return true;
                    case 6:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt6 = parcel.readInt();
                        KtvPreparedListener pitchListener = KtvPreparedListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setPitchListener(readInt6, pitchListener);
                        parcel2.writeNoException();
                        return true;
                    case 7:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt7 = parcel.readInt();
                        KtvErrorListener errorListener = KtvErrorListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setErrorListener(readInt7, errorListener);
                        parcel2.writeNoException();
                        return true;
                    case 8:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt8 = parcel.readInt();
                        PlayerBufferListener songListener = PlayerBufferListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSongListener(readInt8, songListener);
                        parcel2.writeNoException();
                        return true;
                    case 9:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt9 = parcel.readInt();
                        MergeCompletionListener mixListener = MergeCompletionListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setMixListener(readInt9, mixListener);
                        parcel2.writeNoException();
                        return true;
                    case 10:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt10 = parcel.readInt();
                        KtvVolumeListener volumeListener = KtvVolumeListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setVolumeListener(readInt10, volumeListener);
                        parcel2.writeNoException();
                        return true;
                    case 11:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt11 = parcel.readInt();
                        KtvSaveListener saveListener = KtvSaveListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSaveListener(readInt11, saveListener);
                        parcel2.writeNoException();
                        return true;
                    case 12:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt12 = parcel.readInt();
                        KtvPlaybackListener playbackListener = KtvPlaybackListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setPlaybackListener(readInt12, playbackListener);
                        parcel2.writeNoException();
                        return true;
                    // Cases 13 and 14 return longs, so the reply holds the exception header
                    // followed by eight bytes from writeLong.
                    case 13:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt13 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        long timestamp = getTimestamp(readInt13);
                        parcel2.writeNoException();
                        // The result must come after writeNoException, since the reader of the
                        // reply expects the exception header first.
                        parcel2.writeLong(timestamp);
                        return true;
                    case 14:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt14 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        long slotPosition = getSlotPosition(readInt14);
                        parcel2.writeNoException();
                        parcel2.writeLong(slotPosition);
                        return true;
                    // Cases 15 and 17 to 20 return plain ints through writeInt after the header.
                    case 15:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt15 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int index = getIndex(readInt15);
                        parcel2.writeNoException();
                        parcel2.writeInt(index);
                        return true;
                    case 16:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt16 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        // A boolean result is turned into an int on the next lines, because the
                        // reply here carries booleans as 1 or 0.
                        boolean isOffsetSet = isOffsetSet(readInt16);
                        parcel2.writeNoException();
                        // For example, true goes back as 1 and false as 0.
                        parcel2.writeInt(isOffsetSet ? 1 : 0);
                        return true;
                    case 17:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt17 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int level = getLevel(readInt17);
                        parcel2.writeNoException();
                        parcel2.writeInt(level);
                        return true;
                    case 18:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt18 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int volume = getVolume(readInt18);
                        parcel2.writeNoException();
                        parcel2.writeInt(volume);
                        return true;
                    case 19:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt19 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int modeAt = getModeAt(readInt19);
                        parcel2.writeNoException();
                        parcel2.writeInt(modeAt);
                        return true;
                    case 20:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt20 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int qualityAt = getQualityAt(readInt20);
                        parcel2.writeNoException();
                        parcel2.writeInt(qualityAt);
                        return true;
                    case 21:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt21 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        resetTrack(readInt21);
                        parcel2.writeNoException();
                        return true;
                    // Cases with no arguments still call enforceInterface, so a wrong token is
                    // rejected even when nothing else is read.
                    case 22:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        reset();
                        parcel2.writeNoException();
                        return true;
                    case 23:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt22 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        clearTrack(readInt22);
                        parcel2.writeNoException();
                        return true;
                    case 24:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt23 = parcel.readInt();
                        int readInt24 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotInt(readInt23, readInt24);
                        parcel2.writeNoException();
                        return true;
                    case 25:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt25 = parcel.readInt();
                        int readInt26 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotIntB(readInt25, readInt26);
                        parcel2.writeNoException();
                        return true;
                    // The five ints are read into separate locals in order, and the fifth value
                    // read becomes the fifth argument.
                    case 26:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt27 = parcel.readInt();
                        int readInt28 = parcel.readInt();
                        int readInt29 = parcel.readInt();
                        int readInt30 = parcel.readInt();
                        int readInt31 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotRect(readInt27, readInt28, readInt29, readInt30, readInt31);
                        parcel2.writeNoException();
                        return true;
                    case 27:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt32 = parcel.readInt();
                        // readString can return null when the caller wrote a null string, so
                        // setSlotName may receive null.
                        String readString = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotName(readInt32, readString);
                        parcel2.writeNoException();
                        return true;
                    case 28:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt33 = parcel.readInt();
                        String readString2 = parcel.readString();
                        // Presence marker: a nonzero int means a RecordParam follows. For example,
                        // int 3, a string, then int 0 calls setNamedRecordOnly(3, theString, null)
                        // and reads no RecordParam data.
                        if (parcel.readInt() != 0) {
                            recordParam = RecordParam.CREATOR.createFromParcel(parcel);
                        }
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setNamedRecordOnly(readInt33, readString2, recordParam);
                        parcel2.writeNoException();
                        return true;
                    case 29:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt34 = parcel.readInt();
                        String readString3 = parcel.readString();
                        long readLong = parcel.readLong();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setNamedLong(readInt34, readString3, readLong);
                        parcel2.writeNoException();
                        return true;
                    case 30:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt35 = parcel.readInt();
                        if (parcel.readInt() != 0) {
                            // The KGFile is rebuilt through its CREATOR only when the marker
                            // before it is nonzero. The two longs are read after the optional file
                            // data either way.
                            kGFile = KGFile.CREATOR.createFromParcel(parcel);
                        }
                        long readLong2 = parcel.readLong();
                        long readLong3 = parcel.readLong();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        // Unlike the neighbouring cases, nothing is written to the reply after
                        // this call, not even the exception header.
                        addFileSegment(readInt35, kGFile, readLong2, readLong3);
                        return true;
                    case 31:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt36 = parcel.readInt();
                        String readString4 = parcel.readString();
                        long readLong4 = parcel.readLong();
                        // The long comes before the marker on the wire, so the marker is the
                        // fourth value read here.
                        if (parcel.readInt() != 0) {
                            recordParam = RecordParam.CREATOR.createFromParcel(parcel);
                        }
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setNamedRecord(readInt36, readString4, readLong4, recordParam);
                        parcel2.writeNoException();
                        return true;
                    case 32:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt37 = parcel.readInt();
                        String readString5 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotText(readInt37, readString5);
                        parcel2.writeNoException();
                        return true;
                    case 33:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt38 = parcel.readInt();
                        // readFloat reads the four-byte float the caller wrote; reading it as an
                        // int here would shift every later value.
                        float readFloat = parcel.readFloat();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotFloat(readInt38, readFloat);
                        parcel2.writeNoException();
                        return true;
                    case 34:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt39 = parcel.readInt();
                        int readInt40 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotIntC(readInt39, readInt40);
                        parcel2.writeNoException();
                        return true;
                    case 35:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt41 = parcel.readInt();
                        int readInt42 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setOffsetPair(readInt41, readInt42);
                        parcel2.writeNoException();
                        return true;
                    case 36:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt43 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        discardSlot(readInt43);
                        parcel2.writeNoException();
                        return true;
                    case 37:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt44 = parcel.readInt();
                        // Same marker pattern as case 28, with no string before it.
                        if (parcel.readInt() != 0) {
                            recordParam = RecordParam.CREATOR.createFromParcel(parcel);
                        }
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setRecordParam(readInt44, recordParam);
                        parcel2.writeNoException();
                        return true;
                    case 38:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt45 = parcel.readInt();
                        String readString6 = parcel.readString();
                        int readInt46 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setNamedInt(readInt45, readString6, readInt46);
                        parcel2.writeNoException();
                        return true;
                    case 39:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt47 = parcel.readInt();
                        String readString7 = parcel.readString();
                        String readString8 = parcel.readString();
                        int readInt48 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setNamedPair(readInt47, readString7, readString8, readInt48);
                        parcel2.writeNoException();
                        return true;
                    case 40:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt49 = parcel.readInt();
                        String readString9 = parcel.readString();
                        String readString10 = parcel.readString();
                        int readInt50 = parcel.readInt();
                        long readLong5 = parcel.readLong();
                        long readLong6 = parcel.readLong();
                        String readString11 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setNamedFull(readInt49, readString9, readString10, readInt50, readLong5, readLong6, readString11);
                        parcel2.writeNoException();
                        return true;
                    // Four strings in a row; if the caller swapped two of them, nothing here could
                    // tell, because Parcel values have no names.
                    case 41:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt51 = parcel.readInt();
                        String readString12 = parcel.readString();
                        String readString13 = parcel.readString();
                        String readString14 = parcel.readString();
                        String readString15 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        notifyStrings(readInt51, readString12, readString13, readString14, readString15);
                        parcel2.writeNoException();
                        return true;
                    case 42:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt52 = parcel.readInt();
                        String readString16 = parcel.readString();
                        String readString17 = parcel.readString();
                        int readInt53 = parcel.readInt();
                        long readLong7 = parcel.readLong();
                        long readLong8 = parcel.readLong();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        configureSegment(readInt52, readString16, readString17, readInt53, readLong7, readLong8);
                        parcel2.writeNoException();
                        return true;
                    case 43:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt54 = parcel.readInt();
                        // A zero marker leaves recordParam null for setSlotRecord.
                        if (parcel.readInt() != 0) {
                            recordParam = RecordParam.CREATOR.createFromParcel(parcel);
                        }
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotRecord(readInt54, recordParam);
                        parcel2.writeNoException();
                        return true;
                    case 44:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt55 = parcel.readInt();
                        long readLong9 = parcel.readLong();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotLong(readInt55, readLong9);
                        parcel2.writeNoException();
                        return true;
                    case 45:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // Booleans are decoded as nonzero means true. For example, ints 1 then 0
                        // give setFlagPair(true, false), and an int of 5 also counts as true.
                        boolean z2 = parcel.readInt() != 0;
                        // The second boolean reuses z, which starts false, so only a nonzero int
                        // turns it true.
                        if (parcel.readInt() != 0) {
                            z = true;
                        }
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setFlagPair(z2, z);
                        parcel2.writeNoException();
                        return true;
                    case 46:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt56 = parcel.readInt();
                        long readLong10 = parcel.readLong();
                        // The boolean follows the long, so it is the third value read.
                        boolean z3 = parcel.readInt() != 0;
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotLongFlag(readInt56, readLong10, z3);
                        parcel2.writeNoException();
                        return true;
                    case 47:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt57 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        seekTo(readInt57);
                        parcel2.writeNoException();
                        return true;
                    case 48:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt58 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        flushBuffer(readInt58);
                        parcel2.writeNoException();
                        return true;
                    case 49:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt59 = parcel.readInt();
                        long readLong11 = parcel.readLong();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotLongB(readInt59, readLong11);
                        parcel2.writeNoException();
                        return true;
                    case 50:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt60 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        enableTrack(readInt60);
                        parcel2.writeNoException();
                        return true;
                    case 51:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt61 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        muteTrack(readInt61);
                        parcel2.writeNoException();
                        return true;
                    case 52:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt62 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        unmuteTrack(readInt62);
                        parcel2.writeNoException();
                        return true;
                    case 53:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt63 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        startSlot(readInt63);
                        parcel2.writeNoException();
                        return true;
                    case 54:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt64 = parcel.readInt();
                        long readLong12 = parcel.readLong();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setIndexLong(readInt64, readLong12);
                        parcel2.writeNoException();
                        return true;
                    case 55:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt65 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int slotCount = getSlotCount(readInt65);
                        parcel2.writeNoException();
                        parcel2.writeInt(slotCount);
                        return true;
                    case 56:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt66 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        pauseSlot(readInt66);
                        parcel2.writeNoException();
                        return true;
                    case 57:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt67 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        resumeSlot(readInt67);
                        parcel2.writeNoException();
                        return true;
                    case 58:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt68 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        // Float results go back through writeFloat rather than writeInt.
                        float gain = getGain(readInt68);
                        parcel2.writeNoException();
                        parcel2.writeFloat(gain);
                        return true;
                    case 59:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt69 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        float pitch = getPitch(readInt69);
                        parcel2.writeNoException();
                        parcel2.writeFloat(pitch);
                        return true;
                    case 60:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt70 = parcel.readInt();
                        // Two floats follow the int; their order matches setSlotPair's parameters.
                        float readFloat2 = parcel.readFloat();
                        float readFloat3 = parcel.readFloat();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotPair(readInt70, readFloat2, readFloat3);
                        parcel2.writeNoException();
                        return true;
                    case 61:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt71 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        double tempo = getTempo(readInt71);
                        parcel2.writeNoException();
                        // The only case that writes a double result.
                        parcel2.writeDouble(tempo);
                        return true;
                    case 62:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt72 = parcel.readInt();
                        // readDouble reads the eight-byte double that follows the int.
                        double readDouble = parcel.readDouble();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotDouble(readInt72, readDouble);
                        parcel2.writeNoException();
                        return true;
                    case 63:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt73 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        finishSlot(readInt73);
                        parcel2.writeNoException();
                        return true;
                    case 64:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt74 = parcel.readInt();
                        int readInt75 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setLevelPair(readInt74, readInt75);
                        parcel2.writeNoException();
                        return true;
                    case 65:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt76 = parcel.readInt();
                        int readInt77 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        // The two ints are passed in the order read, and the int result goes back
                        // after the header.
                        int queryIntPair = queryIntPair(readInt76, readInt77);
                        parcel2.writeNoException();
                        parcel2.writeInt(queryIntPair);
                        return true;
                    case 66:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt78 = parcel.readInt();
                        int readInt79 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int queryIntMode = queryIntMode(readInt78, readInt79);
                        parcel2.writeNoException();
                        parcel2.writeInt(queryIntMode);
                        return true;
                    case 67:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt80 = parcel.readInt();
                        int readInt81 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int computeVolume = computeVolume(readInt80, readInt81);
                        parcel2.writeNoException();
                        parcel2.writeInt(computeVolume);
                        return true;
                    case 68:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt82 = parcel.readInt();
                        int readInt83 = parcel.readInt();
                        int readInt84 = parcel.readInt();
                        int readInt85 = parcel.readInt();
                        int readInt86 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        // Five ints in, one int out, in the same layout as case 69 below.
                        int computeOffsetRect = computeOffsetRect(readInt82, readInt83, readInt84, readInt85, readInt86);
                        parcel2.writeNoException();
                        parcel2.writeInt(computeOffsetRect);
                        return true;
                    case 69:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt87 = parcel.readInt();
                        int readInt88 = parcel.readInt();
                        int readInt89 = parcel.readInt();
                        int readInt90 = parcel.readInt();
                        int readInt91 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int computeIndex = computeIndex(readInt87, readInt88, readInt89, readInt90, readInt91);
                        parcel2.writeNoException();
                        parcel2.writeInt(computeIndex);
                        return true;
                    case 70:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt92 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int echo = getEcho(readInt92);
                        parcel2.writeNoException();
                        parcel2.writeInt(echo);
                        return true;
                    case 71:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt93 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int reverb = getReverb(readInt93);
                        parcel2.writeNoException();
                        parcel2.writeInt(reverb);
                        return true;
                    case 72:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt94 = parcel.readInt();
                        int readInt95 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int computeQuality = computeQuality(readInt94, readInt95);
                        parcel2.writeNoException();
                        parcel2.writeInt(computeQuality);
                        return true;
                    case 73:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt96 = parcel.readInt();
                        int readInt97 = parcel.readInt();
                        int readInt98 = parcel.readInt();
                        int readInt99 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        // Four ints are passed through unchanged, and computeRange alone produces
                        // the int written back.
                        int computeRange = computeRange(readInt96, readInt97, readInt98, readInt99);
                        parcel2.writeNoException();
                        parcel2.writeInt(computeRange);
                        return true;
                    case 74:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt100 = parcel.readInt();
                        int readInt101 = parcel.readInt();
                        int readInt102 = parcel.readInt();
                        int readInt103 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int computeOffset = computeOffset(readInt100, readInt101, readInt102, readInt103);
                        parcel2.writeNoException();
                        parcel2.writeInt(computeOffset);
                        return true;
                    case 75:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt104 = parcel.readInt();
                        int readInt105 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int computeMode = computeMode(readInt104, readInt105);
                        parcel2.writeNoException();
                        parcel2.writeInt(computeMode);
                        return true;
                    case 76:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt106 = parcel.readInt();
                        // Same listener pattern as cases 1 to 12, reached by a later code.
                        KtvScoreListener scoreListener = KtvScoreListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setScoreListener(readInt106, scoreListener);
                        parcel2.writeNoException();
                        return true;
                    case 77:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt107 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        applyReverb(readInt107);
                        parcel2.writeNoException();
                        return true;
                    case 78:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt108 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        applyEcho(readInt108);
                        parcel2.writeNoException();
                        return true;
                    case 79:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        // Takes no arguments, so only the token check and the no-data call run
                        // before getState.
                        int state = getState();
                        parcel2.writeNoException();
                        parcel2.writeInt(state);
                        return true;
                    case 80:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt109 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int eq = getEq(readInt109);
                        parcel2.writeNoException();
                        parcel2.writeInt(eq);
                        return true;
                    case 81:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt110 = parcel.readInt();
                        int readInt111 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setTrackPair(readInt110, readInt111);
                        parcel2.writeNoException();
                        return true;
                    case 82:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt112 = parcel.readInt();
                        int readInt113 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setTrackIndex(readInt112, readInt113);
                        parcel2.writeNoException();
                        return true;
                    case 83:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt114 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int noise = getNoise(readInt114);
                        parcel2.writeNoException();
                        parcel2.writeInt(noise);
                        return true;
                    case 84:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt115 = parcel.readInt();
                        // Only a nonzero int sets z, so an int of 0 passes false to setIndexFlag.
                        if (parcel.readInt() != 0) {
                            z = true;
                        }
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setIndexFlag(readInt115, z);
                        parcel2.writeNoException();
                        return true;
                    case 85:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt116 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        boolean checkEnabled = checkEnabled(readInt116);
                        parcel2.writeNoException();
                        // Written as 1 or 0, like the other boolean results.
                        parcel2.writeInt(checkEnabled ? 1 : 0);
                        return true;
                    case 86:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt117 = parcel.readInt();
                        int readInt118 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setTrackRange(readInt117, readInt118);
                        parcel2.writeNoException();
                        return true;
                    case 87:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt119 = parcel.readInt();
                        int readInt120 = parcel.readInt();
                        int readInt121 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotIntPair(readInt119, readInt120, readInt121);
                        parcel2.writeNoException();
                        return true;
                    case 88:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt122 = parcel.readInt();
                        int readInt123 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setTrackPosition(readInt122, readInt123);
                        parcel2.writeNoException();
                        return true;
                    case 89:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt124 = parcel.readInt();
                        String readString18 = parcel.readString();
                        String readString19 = parcel.readString();
                        long readLong13 = parcel.readLong();
                        long readLong14 = parcel.readLong();
                        // The listener binder is read last, after both strings and both longs.
                        MergeSegmentListener asInterface = MergeSegmentListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setNamedListener(readInt124, readString18, readString19, readLong13, readLong14, asInterface);
                        parcel2.writeNoException();
                        return true;
                    case 90:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt125 = parcel.readInt();
                        String readString20 = parcel.readString();
                        String readString21 = parcel.readString();
                        String readString22 = parcel.readString();
                        long readLong15 = parcel.readLong();
                        long readLong16 = parcel.readLong();
                        // Same shape as case 89, with one more string before the two longs.
                        MergeSegmentListener asInterface2 = MergeSegmentListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setNamedListenerExt(readInt125, readString20, readString21, readString22, readLong15, readLong16, asInterface2);
                        parcel2.writeNoException();
                        return true;
                    case 91:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt126 = parcel.readInt();
                        String readString23 = parcel.readString();
                        long readLong17 = parcel.readLong();
                        long readLong18 = parcel.readLong();
                        long readLong19 = parcel.readLong();
                        // The three longs are read before the boolean's int.
                        boolean z4 = parcel.readInt() != 0;
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setNamedTimed(readInt126, readString23, readLong17, readLong18, readLong19, z4);
                        parcel2.writeNoException();
                        return true;
                    case 92:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt127 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        applyEq(readInt127);
                        parcel2.writeNoException();
                        return true;
                    case 93:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // This listener setter has no leading int; the binder is the only
                        // argument.
                        KtvDataListener asInterface3 = KtvDataListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setDataListener(asInterface3);
                        parcel2.writeNoException();
                        return true;
                    case 94:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        clearAll();
                        parcel2.writeNoException();
                        return true;
                    case 95:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int version = getVersion();
                        parcel2.writeNoException();
                        parcel2.writeInt(version);
                        return true;
                    case 96:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // The array is read before the int, so a caller must write them in that
                        // order.
                        int[] createIntArray = parcel.createIntArray();
                        int readInt128 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setArrayOffset(createIntArray, readInt128);
                        parcel2.writeNoException();
                        return true;
                    case 97:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int mode = getMode();
                        parcel2.writeNoException();
                        parcel2.writeInt(mode);
                        return true;
                    case 98:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int quality = getQuality();
                        parcel2.writeNoException();
                        parcel2.writeInt(quality);
                        return true;
                    case 99:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // The single boolean is decoded as nonzero means true.
                        boolean z5 = parcel.readInt() != 0;
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setMuted(z5);
                        parcel2.writeNoException();
                        return true;
                    case 100:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt129 = parcel.readInt();
                        boolean z6 = parcel.readInt() != 0;
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotEnabled(readInt129, z6);
                        parcel2.writeNoException();
                        return true;
                    case 101:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        float rate = getRate();
                        parcel2.writeNoException();
                        parcel2.writeFloat(rate);
                        return true;
                    case 102:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt130 = parcel.readInt();
                        // Here the int comes first and the array second, the reverse of case 96.
                        int[] createIntArray2 = parcel.createIntArray();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotIntArray(readInt130, createIntArray2);
                        parcel2.writeNoException();
                        return true;
                    case 103:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt131 = parcel.readInt();
                        int readInt132 = parcel.readInt();
                        int readInt133 = parcel.readInt();
                        // Three ints, then the boolean's int, which is the fourth value read.
                        boolean z7 = parcel.readInt() != 0;
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotFlagged(readInt131, readInt132, readInt133, z7);
                        parcel2.writeNoException();
                        return true;
                    case 104:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt134 = parcel.readInt();
                        // The double array is read before the two boolean ints.
                        double[] createDoubleArray = parcel.createDoubleArray();
                        // The first boolean gets its own local; the second reuses z on the next
                        // lines.
                        boolean z8 = parcel.readInt() != 0;
                        if (parcel.readInt() != 0) {
                            z = true;
                        }
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotSpectrum(readInt134, createDoubleArray, z8, z);
                        parcel2.writeNoException();
                        return true;
                    case 105:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        stopRecording();
                        parcel2.writeNoException();
                        return true;
                    case 106:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        boolean isPlaying = isPlaying();
                        parcel2.writeNoException();
                        parcel2.writeInt(isPlaying ? 1 : 0);
                        return true;
                    case 107:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // The string is read before the boolean int.
                        String readString24 = parcel.readString();
                        if (parcel.readInt() != 0) {
                            z = true;
                        }
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setNamedFlag(readString24, z);
                        parcel2.writeNoException();
                        return true;
                    case 108:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        String readString25 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        KtvFileMediaProbeEntity probeFile = probeFile(readString25);
                        parcel2.writeNoException();
                        // A null result is sent as marker 0 with nothing after it; otherwise
                        // marker 1 is followed by the entity's own writeToParcel output.
                        if (probeFile != null) {
                            parcel2.writeInt(1);
                            // The flag value 1 passed to writeToParcel is
                            // Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking this as a value
                            // written for a return.
                            probeFile.writeToParcel(parcel2, 1);
                        } else {
                            parcel2.writeInt(0);
                        }
                        return true;
                    case 109:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        String readString26 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        KtvFileMediaProbeEntity probeFileInfo = probeFileInfo(readString26);
                        parcel2.writeNoException();
                        // Same null-marker reply as case 108.
                        if (probeFileInfo != null) {
                            parcel2.writeInt(1);
                            probeFileInfo.writeToParcel(parcel2, 1);
                        } else {
                            parcel2.writeInt(0);
                        }
                        return true;
                    case 110:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt135 = parcel.readInt();
                        if (parcel.readInt() != 0) {
                            z = true;
                        }
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotFlagB(readInt135, z);
                        parcel2.writeNoException();
                        return true;
                    case 111:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int position = getPosition();
                        parcel2.writeNoException();
                        parcel2.writeInt(position);
                        return true;
                    case 112:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // The order is int, string, int, int, matching setNamedIntPair's
                        // parameters.
                        int readInt136 = parcel.readInt();
                        String readString27 = parcel.readString();
                        int readInt137 = parcel.readInt();
                        int readInt138 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setNamedIntPair(readInt136, readString27, readInt137, readInt138);
                        parcel2.writeNoException();
                        return true;
                    case 113:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt139 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        clearSlot(readInt139);
                        parcel2.writeNoException();
                        return true;
                    case 114:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt140 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        long slotTime = getSlotTime(readInt140);
                        parcel2.writeNoException();
                        parcel2.writeLong(slotTime);
                        return true;
                    case 115:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt141 = parcel.readInt();
                        String readString28 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setIndexName(readInt141, readString28);
                        parcel2.writeNoException();
                        return true;
                    case 116:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt142 = parcel.readInt();
                        String readString29 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setLevelName(readInt142, readString29);
                        parcel2.writeNoException();
                        return true;
                    case 117:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt143 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        stopSlot(readInt143);
                        parcel2.writeNoException();
                        return true;
                    case 118:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt144 = parcel.readInt();
                        // Two longs follow the string; the first long read is the first long
                        // passed.
                        String readString30 = parcel.readString();
                        long readLong20 = parcel.readLong();
                        long readLong21 = parcel.readLong();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setNamedLongPair(readInt144, readString30, readLong20, readLong21);
                        parcel2.writeNoException();
                        return true;
                    case 119:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt145 = parcel.readInt();
                        String readString31 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setOffsetName(readInt145, readString31);
                        parcel2.writeNoException();
                        return true;
                    case 120:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt146 = parcel.readInt();
                        int readInt147 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setBufferSize(readInt146, readInt147);
                        parcel2.writeNoException();
                        return true;
                    case 121:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt148 = parcel.readInt();
                        int readInt149 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setEnableTrack(readInt148, readInt149);
                        parcel2.writeNoException();
                        return true;
                    case 122:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt150 = parcel.readInt();
                        // Like case 84, z stays false unless the int read is nonzero.
                        if (parcel.readInt() != 0) {
                            z = true;
                        }
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setOffsetFlag(readInt150, z);
                        parcel2.writeNoException();
                        return true;
                    case 123:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt151 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        boolean isSlotActive = isSlotActive(readInt151);
                        parcel2.writeNoException();
                        parcel2.writeInt(isSlotActive ? 1 : 0);
                        return true;
                    case 124:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        stopAll();
                        parcel2.writeNoException();
                        return true;
                    case 125:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        pauseAll();
                        parcel2.writeNoException();
                        return true;
                    case 126:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // The ByteData is optional: a zero marker leaves it null, and null is
                        // passed to setSlotByteData.
                        if (parcel.readInt() != 0) {
                            byteData = ByteData.CREATOR.createFromParcel(parcel);
                        } else {
                            byteData = null;
                        }
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        // Any changes setSlotByteData makes to the object are visible in the
                        // write-back below, since the same instance is written.
                        setSlotByteData(byteData);
                        parcel2.writeNoException();
                        // the ByteData is an in-out argument and is written back to the caller
                        if (byteData != null) {
                            parcel2.writeInt(1);
                            // The same marker-then-object layout as the input, so the caller can
                            // read the updated value back in the same way.
                            byteData.writeToParcel(parcel2, 1);
                        } else {
                            parcel2.writeInt(0);
                        }
                        return true;
                    case 127:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt152 = parcel.readInt();
                        int readInt153 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setMuteTrack(readInt152, readInt153);
                        parcel2.writeNoException();
                        return true;
                    case 128:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt154 = parcel.readInt();
                        String readString32 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setVolumeName(readInt154, readString32);
                        parcel2.writeNoException();
                        return true;
                    case 129:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt155 = parcel.readInt();
                        String readString33 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setModeName(readInt155, readString33);
                        parcel2.writeNoException();
                        return true;
                    case 130:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt156 = parcel.readInt();
                        String readString34 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setQualityName(readInt156, readString34);
                        parcel2.writeNoException();
                        return true;
                    case 131:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int bufferSize = getBufferSize();
                        parcel2.writeNoException();
                        parcel2.writeInt(bufferSize);
                        return true;
                    case 132:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt157 = parcel.readInt();
                        int readInt158 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSampleRate(readInt157, readInt158);
                        parcel2.writeNoException();
                        return true;
                    case 133:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt159 = parcel.readInt();
                        if (parcel.readInt() != 0) {
                            z = true;
                        }
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setLevelFlag(readInt159, z);
                        parcel2.writeNoException();
                        return true;
                    case 134:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt160 = parcel.readInt();
                        // Two booleans follow the int; the first goes into z9 and the second into
                        // z.
                        boolean z9 = parcel.readInt() != 0;
                        if (parcel.readInt() != 0) {
                            z = true;
                        }
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotEnabledPair(readInt160, z9, z);
                        parcel2.writeNoException();
                        return true;
                    case 135:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt161 = parcel.readInt();
                        if (parcel.readInt() != 0) {
                            z = true;
                        }
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setVolumeFlag(readInt161, z);
                        parcel2.writeNoException();
                        return true;
                    case 136:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        String readString35 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        removeByName(readString35);
                        parcel2.writeNoException();
                        return true;
                    case 137:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt162 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        releaseSlot(readInt162);
                        parcel2.writeNoException();
                        return true;
                    case 138:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt163 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        long slotDuration = getSlotDuration(readInt163);
                        parcel2.writeNoException();
                        parcel2.writeLong(slotDuration);
                        return true;
                    case 139:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt164 = parcel.readInt();
                        int readInt165 = parcel.readInt();
                        // The boolean's int is the third value read, after two ints.
                        boolean z10 = parcel.readInt() != 0;
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotToggle(readInt164, readInt165, z10);
                        parcel2.writeNoException();
                        return true;
                    case 140:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt166 = parcel.readInt();
                        int readInt167 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setGainTrack(readInt166, readInt167);
                        parcel2.writeNoException();
                        return true;
                    case 141:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt168 = parcel.readInt();
                        int readInt169 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setPitchTrack(readInt168, readInt169);
                        parcel2.writeNoException();
                        return true;
                    case 142:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt170 = parcel.readInt();
                        int readInt171 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setTempoTrack(readInt170, readInt171);
                        parcel2.writeNoException();
                        return true;
                    case 143:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        String readString36 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        deleteByName(readString36);
                        parcel2.writeNoException();
                        return true;
                    case 144:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // A single long with no leading int.
                        long readLong22 = parcel.readLong();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setBaseTime(readLong22);
                        parcel2.writeNoException();
                        return true;
                    case 145:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt172 = parcel.readInt();
                        long readLong23 = parcel.readLong();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setOffsetLong(readInt172, readLong23);
                        parcel2.writeNoException();
                        return true;
                    case 146:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        String readString37 = parcel.readString();
                        String readString38 = parcel.readString();
                        String readString39 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        sendRecord(readString37, readString38, readString39);
                        parcel2.writeNoException();
                        return true;
                    case 147:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt173 = parcel.readInt();
                        // The array sits between two ints: first int, array, second int.
                        int[] createIntArray3 = parcel.createIntArray();
                        int readInt174 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setSlotArray(readInt173, createIntArray3, readInt174);
                        parcel2.writeNoException();
                        return true;
                    case 148:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        String readString40 = parcel.readString();
                        long readLong24 = parcel.readLong();
                        long readLong25 = parcel.readLong();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        byte[] readSegment = readSegment(readString40, readLong24, readLong25);
                        parcel2.writeNoException();
                        // A null array is written by Parcel as length -1, so the caller can tell
                        // null from an empty array.
                        parcel2.writeByteArray(readSegment);
                        return true;
                    case 149:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt175 = parcel.readInt();
                        String readString41 = parcel.readString();
                        String readString42 = parcel.readString();
                        String readString43 = parcel.readString();
                        String readString44 = parcel.readString();
                        String readString45 = parcel.readString();
                        String readString46 = parcel.readString();
                        String readString47 = parcel.readString();
                        String readString48 = parcel.readString();
                        int readInt176 = parcel.readInt();
                        // Eight strings and an int come before the listener binder, and any change
                        // to that count shifts every later read.
                        KtvUploadListener asInterface4 = KtvUploadListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setUploadCallback(readInt175, readString41, readString42, readString43, readString44, readString45, readString46, readString47, readString48, readInt176, asInterface4);
                        parcel2.writeNoException();
                        return true;
                    case 150:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt199 = parcel.readInt();
                        String readString70 = parcel.readString();
                        String readString71 = parcel.readString();
                        String readString72 = parcel.readString();
                        String readString73 = parcel.readString();
                        String readString74 = parcel.readString();
                        String readString75 = parcel.readString();
                        String readString76 = parcel.readString();
                        String readString77 = parcel.readString();
                        int readInt200 = parcel.readInt();
                        // Same wire shape as case 149, but the values go to submitTask.
                        KtvUploadListener asInterface10 = KtvUploadListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        submitTask(readInt199, readString70, readString71, readString72, readString73, readString74, readString75, readString76, readString77, readInt200, asInterface10);
                        parcel2.writeNoException();
                        return true;
                    case 151:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        String readString52 = parcel.readString();
                        String readString53 = parcel.readString();
                        String readString54 = parcel.readString();
                        String readString55 = parcel.readString();
                        String readString56 = parcel.readString();
                        // Five strings, two longs and then an int, matching sendUpload's
                        // parameters.
                        long readLong26 = parcel.readLong();
                        long readLong27 = parcel.readLong();
                        int readInt177 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        sendUpload(readString52, readString53, readString54, readString55, readString56, readLong26, readLong27, readInt177);
                        parcel2.writeNoException();
                        return true;
                    case 152:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        String readString57 = parcel.readString();
                        String readString58 = parcel.readString();
                        int readInt178 = parcel.readInt();
                        int readInt179 = parcel.readInt();
                        int readInt180 = parcel.readInt();
                        int readInt181 = parcel.readInt();
                        int readInt182 = parcel.readInt();
                        // The listener is the last value, after two strings and five ints.
                        MergeSegmentListener asInterface5 = MergeSegmentListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        startRecording(readString57, readString58, readInt178, readInt179, readInt180, readInt181, readInt182, asInterface5);
                        parcel2.writeNoException();
                        return true;
                    case 153:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // Here the boolean comes first, then the long, matching setFlagTime's
                        // parameter order.
                        boolean z11 = parcel.readInt() != 0;
                        long readLong28 = parcel.readLong();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setFlagTime(z11, readLong28);
                        parcel2.writeNoException();
                        return true;
                    case 154:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // A float array is the only argument.
                        float[] createFloatArray = parcel.createFloatArray();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setFloatArray(createFloatArray);
                        parcel2.writeNoException();
                        return true;
                    case 155:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt183 = parcel.readInt();
                        String readString59 = parcel.readString();
                        String readString60 = parcel.readString();
                        String readString61 = parcel.readString();
                        String readString62 = parcel.readString();
                        String readString63 = parcel.readString();
                        String readString64 = parcel.readString();
                        // The float array sits after six strings and before the long, the int and
                        // the listener binder.
                        float[] createFloatArray2 = parcel.createFloatArray();
                        long readLong29 = parcel.readLong();
                        int readInt184 = parcel.readInt();
                        MergeSegmentListener asInterface6 = MergeSegmentListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        submitTaskWithSpectrum(readInt183, readString59, readString60, readString61, readString62, readString63, readString64, createFloatArray2, readLong29, readInt184, asInterface6);
                        parcel2.writeNoException();
                        return true;
                    case 156:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt185 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        closeSlot(readInt185);
                        parcel2.writeNoException();
                        return true;
                    case 157:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        String readString65 = parcel.readString();
                        String readString66 = parcel.readString();
                        // Two strings, then the listener binder.
                        MergeSegmentListener asInterface7 = MergeSegmentListener.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        startPlayback(readString65, readString66, asInterface7);
                        parcel2.writeNoException();
                        return true;
                    case 158:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        // The snapshot array is written with writeByteArray, so null and empty
                        // stay distinct in the reply.
                        byte[] snapshot = getSnapshot();
                        parcel2.writeNoException();
                        parcel2.writeByteArray(snapshot);
                        return true;
                    case 159:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt186 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        KtvInfoListener sessionAt = getSessionAt(readInt186);
                        parcel2.writeNoException();
                        // A null listener becomes a null binder, and a non-null one is sent as its
                        // binder.
                        parcel2.writeStrongBinder(sessionAt != null ? sessionAt.asBinder() : null);
                        return true;
                    case 160:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt187 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        cancelSlot(readInt187);
                        parcel2.writeNoException();
                        return true;
                    case 161:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt188 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        abortSlot(readInt188);
                        parcel2.writeNoException();
                        return true;
                    case 162:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        // Written back as 1 or 0, like the other boolean results.
                        boolean isReady = isReady();
                        parcel2.writeNoException();
                        parcel2.writeInt(isReady ? 1 : 0);
                        return true;
                    case 163:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // The two arrays are read in parameter order; either may be null if the
                        // caller wrote a null array.
                        byte[] createByteArray = parcel.createByteArray();
                        byte[] createByteArray2 = parcel.createByteArray();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        byte[] transformBytes = transformBytes(createByteArray, createByteArray2);
                        parcel2.writeNoException();
                        parcel2.writeByteArray(transformBytes);
                        return true;
                    case 164:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // Each element is rebuilt with KtvGenericOpus.CREATOR, and the raw List
                        // type is passed on as is.
                        List createTypedArrayList = parcel.createTypedArrayList(KtvGenericOpus.CREATOR);
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setOpusList(createTypedArrayList);
                        parcel2.writeNoException();
                        return true;
                    case 165:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        List opusList = getOpusList();
                        parcel2.writeNoException();
                        // Each element is written in its own Parcel form, and a null list is
                        // written as length -1.
                        parcel2.writeTypedList(opusList);
                        return true;
                    case 166:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt189 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        selectSlot(readInt189);
                        parcel2.writeNoException();
                        return true;
                    case 167:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int sampleRate = getSampleRate();
                        parcel2.writeNoException();
                        parcel2.writeInt(sampleRate);
                        return true;
                    case 168:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt190 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        prepareSlot(readInt190);
                        parcel2.writeNoException();
                        return true;
                    case 169:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        KtvGenericOpus currentOpus2 = getCurrentOpus();
                        parcel2.writeNoException();
                        // Same null-marker layout as cases 108 and 109.
                        if (currentOpus2 != null) {
                            parcel2.writeInt(1);
                            currentOpus2.writeToParcel(parcel2, 1);
                        } else {
                            parcel2.writeInt(0);
                        }
                        return true;
                    case 170:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // Registration and unregistration in cases 170 and 171 both rebuild the
                        // callback from a binder, so the implementation sees whatever object
                        // asInterface returns for it.
                        KtvVoicePlayCallback asInterface8 = KtvVoicePlayCallback.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        registerListener(asInterface8);
                        parcel2.writeNoException();
                        return true;
                    case 171:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        KtvVoicePlayCallback asInterface9 = KtvVoicePlayCallback.Stub.asInterface(parcel.readStrongBinder());
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        unregisterListener(asInterface9);
                        parcel2.writeNoException();
                        return true;
                    case 172:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt191 = parcel.readInt();
                        int readInt192 = parcel.readInt();
                        long readLong30 = parcel.readLong();
                        int readInt193 = parcel.readInt();
                        String readString67 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        // The order is int, int, long, int, string, and the long is the third
                        // value read.
                        notifyRange(readInt191, readInt192, readLong30, readInt193, readString67);
                        parcel2.writeNoException();
                        return true;
                    case 173:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt194 = parcel.readInt();
                        // A nonzero marker means a Bundle follows, rebuilt through Bundle.CREATOR;
                        // zero leaves bundle null.
                        if (parcel.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(parcel);
                        }
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        int queryBundle = queryBundle(readInt194, bundle);
                        parcel2.writeNoException();
                        parcel2.writeInt(queryBundle);
                        return true;
                    case 174:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int readInt195 = parcel.readInt();
                        String readString68 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        // The string may be null, and the int result is written after the header.
                        int queryString = queryString(readInt195, readString68);
                        parcel2.writeNoException();
                        parcel2.writeInt(queryString);
                        return true;
                    case 175:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // The long is read first here, before the two ints.
                        long readLong31 = parcel.readLong();
                        int readInt196 = parcel.readInt();
                        int readInt197 = parcel.readInt();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        postTiming(readLong31, readInt196, readInt197);
                        parcel2.writeNoException();
                        return true;
                    case 176:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        long readLong32 = parcel.readLong();
                        int readInt198 = parcel.readInt();
                        // The string is the last value, after the long and the int.
                        String readString69 = parcel.readString();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        postNamed(readLong32, readInt198, readString69);
                        parcel2.writeNoException();
                        return true;
                    case 177:
                        parcel.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // createStringArrayList rebuilds the list from a length followed by that
                        // many strings.
                        ArrayList<String> createStringArrayList = parcel.createStringArrayList();
                        StackTraceHelper.enforceNoDataAvail(parcel);
                        setPlaylist(createStringArrayList);
                        parcel2.writeNoException();
                        return true;
                    default:
                        // Codes outside those listed above go to Binder's base onTransact, which
                        // returns false for codes it does not handle. That result still passes
                        // through afterTransact in onTransact.
                        return super.onTransact(i, parcel, parcel2, i2);
                }
            } else {
                // The reply for this code is the descriptor alone, so a caller can check which
                // interface this binder implements.
                parcel2.writeString("com.zaltatro.ktv.framework.service.IKtvService");
                return true;
            }
        }
    }
}
