/*
 * Periodically measures round-trip time to one address with the system ping tool, together with
 * CPU and memory usage, and hands the three values to native code through rttCallback. startPing
 * stores the address and starts a worker thread running CheckRunnable. release clears the shared
 * volatile flag, and the worker exits after its current sleep. Each report runs ping as a child
 * process, reads its output and parses the average from the summary line.
 */
package com.zaltatro.common.player.fxplayer;

import android.app.ActivityManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamQualityUtil {
    private final String TAG = "StreamQualityUtil";
    private String mPcIP = null;
    private Thread mThread;
    private CheckRunnable mCheckRunnable = null;
    volatile boolean mStart = false;
    private int mIndex = 0;
    private ActivityManager mActivityManager = null;
    public long mNativeContext;

    public void startPing(byte[] ip)
    {
        // The address bytes are decoded with the platform default charset.
        mPcIP = new String(ip);

        Log.d(TAG, "ping : " + mPcIP);
        mStart = true;
        mCheckRunnable = new CheckRunnable();
        mThread = new Thread(mCheckRunnable);
        mThread.start();
    }

    public void release()
    {
        stopPing();
    }

    public static int getProtocalVer() {
        return 1;
    }

    private void stopPing()
    {
        mStart = false;
    }

    private boolean pingIpAddress(String ipAddress) {
        try {
            Process process = Runtime.getRuntime()
                .exec("/system/bin/ping -c 1 -w 100 " + ipAddress);
            int status = process.waitFor();

            if (0 == status) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    public class CheckRunnable implements Runnable
    {
        @Override
        public void run() {
             while(mStart)
             {
                 int rtt;
                 double cpu, mem;

                 // The loop ticks every 50 ms and reports on every 60th tick. Because mIndex is
                 // checked before it is incremented, the first report comes after 60 ticks,
                 // roughly 3 seconds, and later ones every 60 ticks plus the time the ping takes.
                 if(mIndex == 60)
                 {
                     mIndex = 0;
                     // One echo request with a 2 second deadline; any failure gives -1.
                     rtt = getAvgRTT(1, 2);

                     cpu = SystemUtil.getInstance().getCPURate();
                     mem = SystemUtil.getInstance().getSystemMemoryUsage();

                     Log.d(TAG, "getAvgRTT : " + rtt + " , cpu " + cpu + " , mem : " + mem);
                     rttCallback(rtt, cpu, mem);
                 }

                mIndex ++;

                try {
                    Thread.sleep(50);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    continue;
                }

            }
        }
    }

    private int getAvgRTT(int times, int maxTime) {
        if(mPcIP == "" || mPcIP.equals("0.0.0.0") || mPcIP == null)
        {
            return -1;
        }

        String command = createSimplePingCommand(times, maxTime, mPcIP);
        String result = ping(command);
        int avg = -1;
        if (result != null) {
            try {
                // +19: 跳过 "min/avg/max/mdev" 及其后的 " = "
                result = result.substring(result.indexOf("min/avg/max/mdev") + 19);
                String[] times2 = result.split("/");
                if (times2.length > 1) {
                    String tmpAvg = times2[1];
                    avg = Math.round(Float.valueOf(tmpAvg));
                }
            } catch (Exception e) {
                // Missing or unparsable output falls back to -1.
                avg = -1;
                e.printStackTrace();
            }
        }
        return avg;
    }


    private String createSimplePingCommand(int times, int maxTime, String ipAddress) {
        String command = "/system/bin/ping";
        // With times 1 and maxTime 2 this yields /system/bin/ping -c 1 -w 2 followed by the
        // address: one request and a 2 second deadline.
        command += " -c " + times + " -w " + maxTime + " " + ipAddress;
        return command;
    }

    private String ping(String c) {
        String str = "";
        BufferedReader reader = null;
        Process process = null;
        try {
            // Only standard output is read, with each line kept plus a trailing newline. The child
            // process is destroyed in the finally block whether or not reading succeeded, and an
            // IOException yields null.
            process = Runtime.getRuntime().exec(c);

            InputStream inputStream = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
            reader.close();
            inputStream.close();

            str = stringBuilder.toString();
            return str;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }

        }
        return null;
    }

    private native void rttCallback(int rtt, double cpu, double mem);
}
