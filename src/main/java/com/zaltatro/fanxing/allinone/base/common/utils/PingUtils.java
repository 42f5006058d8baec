/*
 * Runs the system ping command and parses its text output into a PingResult. ping waits for the
 * process, and only on a zero exit does it read stdout line by line. Reply lines fill TTL and
 * round-trip arrays, the first summary line creates the result, and a later statistics line adds
 * the round-trip figures. The parsers return -1 for anything they can't read, and the result is
 * null after an interruption, a non-zero exit or no summary line.
 */
package com.zaltatro.fanxing.allinone.base.common.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingUtils {

    public static class PingResult {
        public int transmitted;
        public int received;
        public int lossPercent;
        public int timeMs; // 花费时间（毫秒）
        public float minRtt, avgRtt, maxRtt, mdevRtt;
        /**
         * One slot per requested ping, in reply order; slots without a reply line stay -1.
         */
        public int[] ttls;  // 每次 ping 的 TTL
        public int[] rttValues;
    }

    public static PingResult ping(String host, int count, int timeout) {
        PingResult result = null;
        Process process = null;
        BufferedReader reader = null;
        try {
            // -c sets the number of echo requests and -w the deadline in seconds; Locale.ENGLISH
            // keeps the formatted digits ASCII.
            process = Runtime.getRuntime().exec(String.format(Locale.ENGLISH, "ping -c %d -w %d %s", count, timeout, host));
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Interrupt status is restored so callers can still see it.
                Thread.currentThread().interrupt();
                return null;
            }
            int returnVal = process.exitValue();
            if (returnVal == 0) {
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                int i = 0;
                // Pre-filling with -1 sets missing replies apart from real values.
                int[] ttlValues = new int[count];
                int[] rttValues = new int[count];
                Arrays.fill(ttlValues, -1);
                Arrays.fill(rttValues, -1);
                while ((line = reader.readLine()) != null) {
                    line = line.toLowerCase();
                    // At most count reply lines are recorded.
                    if (line.contains("icmp_seq") && i < count) {
                        int[] arr = parseSeqLine(line);
                        ttlValues[i] = arr[0];
                        rttValues[i] = arr[1];
                        i++;
                    } else if (line.contains("packets transmitted") && result == null) {
                        result = new PingResult();
                        int[] arr = parseSummary(line);
                        result.transmitted = arr[0];
                        result.received = arr[1];
                        result.lossPercent = arr[2];
                        result.timeMs = arr[3];
                        result.ttls = ttlValues;
                        result.rttValues = rttValues;
                    } else if (line.contains("min/avg/max/mdev") && result != null) {
                        float[] fs = parseRttStats(line);
                        result.minRtt = fs[0];
                        result.avgRtt = fs[1];
                        result.maxRtt = fs[2];
                        result.mdevRtt = fs[3];
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, such as exec throwing, returns whatever result was built so far,
            // possibly null.
            e.printStackTrace();
        } finally {
            // Reader and process are released on every path, including the early return.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * 解析 icmp_seq 行，提取 TTL 和 RTT
     * 例如：64 bytes from 8.8.8.8: icmp_seq=1 ttl=115 time=5.01 ms
     */
    private static int[] parseSeqLine(String line) {
        // Parsing starts at icmp_seq, which skips the byte count; the example gives {115, 5}, the
        // time truncated to whole ms.
        int[] arr = {-1, -1};
        try {
            String seqPart = line.substring(line.indexOf("icmp_seq"));
            String[] parts = seqPart.split(" ");
            for (String part : parts) {
                if (part.startsWith("ttl")) {
                    arr[0] = Integer.valueOf(part.split("=")[1]);
                } else if (part.startsWith("time")) {
                    arr[1]= (int) Float.valueOf(part.split("=")[1]).floatValue();
                }
                if (arr[0]!=-1 && arr[1]!=-1){
                    break;
                }
            }
        }catch (Exception ignored){

        }
        return arr;
    }

    /**
     * 解析摘要信息
     * 发送、接收、丢包率等
     */
    private static int[] parseSummary(String line) {
        // Each figure is matched on its own, so a missing one leaves only its slot -1: "4 packets
        // transmitted, 4 received, 0% packet loss, time 3004ms" gives {4, 4, 0, 3004}.
        line = line.toLowerCase();
        int[] arr = {-1, -1, -1, -1};
        try {
            Pattern regEx = Pattern.compile("(\\d+) packets transmitted");
            Matcher match = regEx.matcher(line);
            if (match.find()) {
                arr[0] = Integer.valueOf(match.group(1));
            }
            regEx = Pattern.compile("(\\d+) received");
            match = regEx.matcher(line);
            if (match.find()) {
                arr[1] = Integer.valueOf(match.group(1));
            }
            regEx = Pattern.compile("(\\d+)% packet loss");
            match = regEx.matcher(line);
            if (match.find()) {
                arr[2] = Integer.valueOf(match.group(1));
            }
            regEx = Pattern.compile("time (\\d+)ms");
            match = regEx.matcher(line);
            if (match.find()) {
                arr[3] = (int) Float.valueOf(match.group(1)).floatValue();
            }
        }catch (Exception ignored){

        }
        return arr;
    }

    /**
     * 解析最后一行 RTT 统计
     * 包含最小、最大、平均、mdev
     * 例如：rtt min/avg/max/mdev = 5.93/6.04/6.11/0.09 ms
     */
    private static float[] parseRttStats(String line) {
        // Splitting on spaces puts the slash-separated values at index 3, giving {5.93, 6.04,
        // 6.11, 0.09} for the example; if a value fails to parse, earlier ones are kept and the
        // rest stay -1.
        line = line.toLowerCase();
        float[] rtts = {-1, -1, -1, -1};
        try {
            String[] parts = line.split(" ");
            if (parts.length >= 4) {
                String[] timeStrs = parts[3].split("/");
                if (timeStrs.length >= 4) {
                    for (int i = 0; i < rtts.length; i++) {
                        rtts[i] = Float.valueOf(timeStrs[i]);
                    }
                }
            }
        }catch (Exception ignored){

        }
        return rtts;
    }

}
