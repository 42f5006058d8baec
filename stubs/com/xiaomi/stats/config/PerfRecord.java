/* Stand-in for the Mi push SDK's performance stats record, which can't be had here. */
package com.xiaomi.stats.config;

public class PerfRecord extends StatsEvent {
}
