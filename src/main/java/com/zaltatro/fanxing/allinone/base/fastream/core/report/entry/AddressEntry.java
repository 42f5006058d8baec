/*
 * Holds one stream address with its host, payload, source, listener and position index; the
 * constructor stamps createTime from SystemClock.elapsedRealtime, a monotonic clock that keeps
 * counting through device sleep.
 */
package com.zaltatro.fanxing.allinone.base.fastream.core.report.entry;

import android.os.SystemClock;

import com.zaltatro.fanxing.allinone.base.fastream.stats.quality.StreamStatsReporter;

public class AddressEntry {
   public long createTime;
   public int index;
   public Object payload;
   public StreamStatsReporter.MediaPack source;
   public StreamStatsReporter.VideoBlockMsg listener;
   public String host;
   public String address;
   public AddressEntry(int index) {
      this.index = index;
      createTime = SystemClock.elapsedRealtime();
   }
}
