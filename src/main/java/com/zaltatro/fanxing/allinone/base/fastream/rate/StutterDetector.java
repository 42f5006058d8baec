/*
 * Watches a stream of sampled values for stutter, using settings parsed once from a tag string,
 * and keeps per-rate records of lines and used IPs. loadConfig fills static thresholds and
 * per-scene tables, and reportSource hands those to DomainIpManager for each new source. The
 * synchronized static methods share the class lock with reportSource. DetectorTask polls
 * StutterCallback.getLatestSample every sampleDelayMs and stores each value with its timestamp.
 * analyzeSamples then runs two checks built on SampleWindow statistics and reports through
 * onCheckResult. loadConfig must run before any analysis, because the threshold arrays start out
 * null.
 */
package com.zaltatro.fanxing.allinone.base.fastream.rate;

import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.fastream.service.ServiceProvider;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;
import com.zaltatro.fanxing.allinone.base.request.dns.DomainIpManager;
import com.zaltatro.fanxing.allinone.base.thread.executor.AppExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class StutterDetector {
    /**
     * analyzeSamples reads this array and the next four, so they must be set by loadConfig first.
     * Their lengths set how many history entries and how many check windows are used.
     */
    private static float[] cacheThresholds;
    private static int[] checkWindows;
    private static float[] devLimits;
    private static float[] maxDeviations;
    private static float[] minAverages;
    /**
     * loadConfig's background loop walks every type and subtype pair from this array and
     * sceneSubtypes. The pair count must not exceed the 15 slots of the scene tables.
     */
    private static int[] sceneTypes = {};
    private static int[] sceneSubtypes = {};
    private static final Pattern emptyPattern = Pattern.compile("");
    private static final Pattern liveUrlPattern = Pattern.compile("^(http|https|rtmp)://([^/]*)/live/([^\\?]+)\\?(.+)");
    private static boolean configLoaded = false;
    private static boolean detectEnabled = true;
    public static boolean extraCheckEnabled = true;
    public static boolean primaryCheckEnabled = true;
    /**
     * Sources already handed to DomainIpManager, guarded by the class lock. clearAll empties it so
     * sources can be reported again.
     */
    private static List<String> reportedSources = new ArrayList();
    private static float ratioA1 = 0.5f;
    private static float ratioA2 = 0.5f;
    private static float ratioA3 = 0.5f;
    private static float ratioB1 = 0.5f;
    private static float ratioB2 = 0.5f;
    private static float ratioB3 = 0.5f;
    private static float ratioC1 = 0.5f;
    private static float ratioC2 = 0.5f;
    private static float ratioC3 = 0.5f;
    private static float ratioD1 = 0.5f;
    private static float ratioD2 = 0.5f;
    private static float ratioD3 = 0.5f;
    private static float ratioE1 = 0.5f;
    private static float ratioE2 = 0.5f;
    private static float ratioE3 = 0.5f;
    /**
     * Parallel tables indexed by scene slot: the packed id from buildSceneId and the three ratios
     * picked for that scene's type.
     */
    private static int[] sceneIds = new int[15];
    private static float[] sceneValuesA = new float[15];
    private static float[] sceneValuesB = new float[15];
    private static float[] sceneValuesC = new float[15];
    public static int sampleDelayMs = 500;
    private static int windowMs = 3000;
    private static int cacheLimit = 2000;
    /**
     * Line ids recorded per stream rate. Lists are created lazily by idsForType.
     */
    private static SparseArray<List<Integer>> idsByType = new SparseArray<>();
    /**
     * IP marked per stream, keyed by the line shifted left 8 bits OR the rate.
     */
    private static SparseArray<String> usedIpByKey = new SparseArray<>();

    /**
     * onCheckResult(false) reports a tripped first check and onCheckResult(true) a passed
     * long-window check. getLatestSample must return at least two entries, and only index 1 is
     * used.
     */
    public interface StutterCallback {
        void onCheckResult(boolean passed);

        int[] getLatestSample();
    }

    /**
     * Runs its body once per process, because configLoaded is set before parsing.
     */
    public static void loadConfig(ServiceProvider serviceProvider) {
        if (configLoaded) {
            return;
        }
        configLoaded = true;
        String configString = serviceProvider.getNetworkModule().getTryTag();
        try {
            // Fields are separated by '#', groups inside a field by ';' and ','
            String[] parts = configString.split("#");
            // One roll decides all three flags. With primaryPercent 80 and extraPercent 30, any
            // roll under 30 enables both.
            int roll = new Random().nextInt(100);
            int primaryPercent = Integer.parseInt(parts[0]);
            int detectPercent = Integer.parseInt(parts[1]);
            String[] ratiosA = parts[2].split(";");
            String[] ratiosB = parts[3].split(";");
            String[] ratiosC = parts[4].split(";");
            String[] ratiosD = parts[5].split(";");
            String[] ratiosE = parts[6].split(";");
            String delayValue = parts[7];
            // Holds windowMs, cacheLimit, and a comma list of per-entry deviation thresholds.
            String[] windowParts = parts[8].split(";");
            // Each ';' group is "window,devLimit,maxDeviation,minAverage" for one cumulative check
            // window.
            String[] checkParts = parts[9].split(";");
            int extraPercent = Integer.parseInt(parts[10]);
            primaryCheckEnabled = roll < primaryPercent;
            detectEnabled = roll < detectPercent;
            extraCheckEnabled = roll < extraPercent;
            ratioA1 = Float.parseFloat(ratiosA[0]);
            ratioA2 = Float.parseFloat(ratiosA[1]);
            ratioA3 = Float.parseFloat(ratiosA[2]);
            ratioB1 = Float.parseFloat(ratiosB[0]);
            ratioB2 = Float.parseFloat(ratiosB[1]);
            ratioB3 = Float.parseFloat(ratiosB[2]);
            ratioC1 = Float.parseFloat(ratiosC[0]);
            ratioC2 = Float.parseFloat(ratiosC[1]);
            ratioC3 = Float.parseFloat(ratiosC[2]);
            ratioD1 = Float.parseFloat(ratiosD[0]);
            ratioD2 = Float.parseFloat(ratiosD[1]);
            ratioD3 = Float.parseFloat(ratiosD[2]);
            ratioE1 = Float.parseFloat(ratiosE[0]);
            ratioE2 = Float.parseFloat(ratiosE[1]);
            ratioE3 = Float.parseFloat(ratiosE[2]);
            sampleDelayMs = Integer.parseInt(delayValue);
            windowMs = Integer.parseInt(windowParts[0]);
            cacheLimit = Integer.parseInt(windowParts[1]);
            String[] thresholdParts = windowParts[2].split(",");
            cacheThresholds = new float[thresholdParts.length];
            for (int i = 0; i < thresholdParts.length; i++) {
                cacheThresholds[i] = Float.parseFloat(thresholdParts[i]);
            }
            devLimits = new float[checkParts.length];
            checkWindows = new int[checkParts.length];
            maxDeviations = new float[checkParts.length];
            minAverages = new float[checkParts.length];
            for (int i = 0; i < checkParts.length; i++) {
                String[] checkValues = checkParts[i].split(",");
                checkWindows[i] = Integer.parseInt(checkValues[0]);
                devLimits[i] = Float.parseFloat(checkValues[1]);
                maxDeviations[i] = Float.parseFloat(checkValues[2]);
                minAverages[i] = Float.parseFloat(checkValues[3]);
            }
        } catch (Exception e) {
            extraCheckEnabled = true;
            detectEnabled = true;
            primaryCheckEnabled = true;
            ratioA1 = 0.5f;
            ratioA2 = 0.5f;
            ratioA3 = 0.5f;
            ratioB1 = 0.5f;
            ratioB2 = 0.5f;
            ratioB3 = 0.5f;
            ratioC1 = 0.5f;
            ratioC2 = 0.5f;
            ratioC3 = 0.5f;
            ratioD1 = 0.5f;
            ratioD2 = 0.5f;
            ratioD3 = 0.5f;
            ratioE1 = 0.5f;
            ratioE2 = 0.5f;
            ratioE3 = 0.5f;
            sampleDelayMs = 500;
            windowMs = 3000;
            cacheLimit = 2000;
            cacheThresholds = new float[]{100.0f, 100.0f, 100.0f};
            checkWindows = new int[]{30000, 45000, 60000};
            devLimits = new float[]{80.0f, 80.0f, 80.0f};
            maxDeviations = new float[]{50.0f, 50.0f, 50.0f};
            minAverages = new float[]{5000.0f, 5000.0f, 5000.0f};
        }
        // Scene tables are filled on the executor after parsing, so they use the final ratio
        // values. Type 1 takes the C ratios, 2 the D ratios and 3 the E ratios. Other types leave
        // the slot's ratios untouched.
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                for (int typeIdx = 0; typeIdx < StutterDetector.sceneTypes.length; typeIdx++) {
                    for (int subtypeIdx = 0; subtypeIdx < StutterDetector.sceneSubtypes.length; subtypeIdx++) {
                        StutterDetector.sceneIds[index] = StutterDetector.buildSceneId(StutterDetector.sceneTypes[typeIdx], StutterDetector.sceneSubtypes[subtypeIdx]);
                        int type = StutterDetector.sceneTypes[typeIdx];
                        if (type != 1) {
                            if (type != 2) {
                                if (type == 3) {
                                    StutterDetector.sceneValuesA[index] = StutterDetector.ratioE1;
                                    StutterDetector.sceneValuesB[index] = StutterDetector.ratioE2;
                                    StutterDetector.sceneValuesC[index] = StutterDetector.ratioE3;
                                }
                            } else {
                                StutterDetector.sceneValuesA[index] = StutterDetector.ratioD1;
                                StutterDetector.sceneValuesB[index] = StutterDetector.ratioD2;
                                StutterDetector.sceneValuesC[index] = StutterDetector.ratioD3;
                            }
                        } else {
                            StutterDetector.sceneValuesA[index] = StutterDetector.ratioC1;
                            StutterDetector.sceneValuesB[index] = StutterDetector.ratioC2;
                            StutterDetector.sceneValuesC[index] = StutterDetector.ratioC3;
                        }
                        index++;
                    }
                }
            }
        });
    }

    /**
     * Needs both the rolled flag and a ready DomainIpManager.
     */
    public static boolean isDetectionEnabled() {
        return detectEnabled && DomainIpManager.getInstance().isReady();
    }

    /**
     * Each distinct source is sent once: it is pre-resolved, each scene flag is cleared, and then
     * the A and B ratios and the per-scene tables are pushed. C, D and E ratios reach
     * DomainIpManager only through those tables.
     */
    public static void reportSource(String source) {
        synchronized (StutterDetector.class) {
            if (reportedSources.indexOf(source) == -1 && isDetectionEnabled()) {
                reportedSources.add(source);
                DomainIpManager.getInstance().preResolve(source);
                for (int i = 0; i < sceneIds.length; i++) {
                    DomainIpManager.getInstance().setFlag(source, sceneIds[i], false);
                }
                DomainIpManager.getInstance().setConfig(source, ratioA1, ratioA2, ratioA3, ratioB1, ratioB2, ratioB3);
                DomainIpManager.getInstance().setConfigArray(source, sceneIds, sceneValuesA, sceneValuesB, sceneValuesC);
            }
        }
    }

    /**
     * Creates and stores an empty list on first use, so callers always get a live list. Callers
     * hold the class lock.
     */
    private static List<Integer> idsForType(int type) {
        List<Integer> list = idsByType.get(type);
        if (list == null) {
            List<Integer> arrayList = new ArrayList<>();
            idsByType.put(type, arrayList);
            return arrayList;
        }
        return list;
    }

    public static synchronized int countIdsForType(int type) {
        return idsForType(type).size();
    }

    /**
     * An empty list returns false, so the first id for a rate is never counted as new. For
     * example, with ids [2, 5], id 7 gives true and id 5 gives false.
     */
    public static synchronized boolean isNewIdForType(int id, int type) {
        List<Integer> idsForType = idsForType(type);
        return idsForType.indexOf(Integer.valueOf(id)) == -1 && idsForType.size() > 0;
    }

    /**
     * Records the current line under the current rate without duplicates. Unless force is set,
     * this happens only after markIpUsed2 has marked an IP for the same rate and line.
     */
    public static synchronized void recordId(StreamInfo2 streamInfo2, boolean force) {
        if (streamInfo2 == null) {
            return;
        }
        int currentRate = streamInfo2.getCurrentRate();
        int currentLine = streamInfo2.getCurrentLine();
        List<Integer> idsForType = idsForType(currentRate);
        if (!force && !isIpUsed(streamInfo2)) {
            logDebug("" + currentLine);
            return;
        }
        if (idsForType.indexOf(Integer.valueOf(currentLine)) == -1) {
            logDebug("" + currentLine);
            idsForType.add(Integer.valueOf(currentLine));
        }
    }

    /**
     * A null argument clears every rate's list. Otherwise only the current line's entry under its
     * rate is removed.
     */
    private static void removeId(StreamInfo2 streamInfo2) {
        if (streamInfo2 == null) {
            idsByType.clear();
            return;
        }
        List<Integer> list = idsByType.get(streamInfo2.getCurrentRate());
        if (list == null) {
            return;
        }
        // The boxed Integer selects indexOf(Object), and list.remove then removes by position.
        int indexOf = list.indexOf(streamInfo2.getCurrentLine());
        if (indexOf > -1) {
            list.remove(indexOf);
        }
    }

    /**
     * Overwrites any IP stored earlier for the same rate and line.
     */
    public static synchronized void markIpUsed2(StreamInfo2 streamInfo2, String ip) {
        if (streamInfo2 == null) {
            return;
        }
        int currentRate = streamInfo2.getCurrentRate();
        int currentLine = streamInfo2.getCurrentLine();
        logDebug("++++++markIpUsed() sid=" + currentLine);
        // Key: line in the upper bits, rate in the low byte
        usedIpByKey.put((currentLine << 8) | currentRate, ip);
    }

    private static boolean isIpUsed(StreamInfo2 streamInfo2) {
        if (streamInfo2 == null) {
            return false;
        }
        int currentRate = streamInfo2.getCurrentRate();
        return usedIpByKey.get((streamInfo2.getCurrentLine() << 8) | currentRate) != null;
    }

    /**
     * A null argument drops every mark.
     */
    private static void unmarkIp(StreamInfo2 streamInfo2) {
        if (streamInfo2 == null) {
            usedIpByKey.clear();
            return;
        }
        int currentRate = streamInfo2.getCurrentRate();
        usedIpByKey.remove((streamInfo2.getCurrentLine() << 8) | currentRate);
    }

    /**
     * Resets line records, IP marks and reported sources together under the class lock.
     */
    public static synchronized void clearAll() {
        removeId(null);
        unmarkIp(null);
        reportedSources.clear();
    }

    /**
     * Subtype's low 3 bits go to bits 25–27 and type's low 4 bits to bits 28–31. Type 2 with
     * subtype 1 gives 570425344. Types of 8 and above set the sign bit.
     */
    public static int buildSceneId(int type, int subtype) {
        return ((subtype & 7) << 25) | ((type & 15) << 28);
    }

    public static void logDebug(String message) {
    }

    /**
     * Runnable that stores one sample per run and then schedules the next poll. running gates both
     * polling and result delivery.
     */
    public static class DetectorTask implements Runnable {
        private int lastValue;
        private long lastTimeMillis;
        private boolean running = false;
        private final StutterCallback callback;
        private List<Integer> windowValues;
        private List<Long> timestamps;
        /**
         * Despite the names, avgDeviations holds the backward-window averages and avgCacheAverages
         * holds their mean absolute deviations. Each keeps at most as many entries as
         * cacheThresholds.
         */
        private List<Float> avgDeviations;
        private List<Float> avgCacheAverages;
        private SampleWindow sampleWindow;
        /**
         * Guards the sample and history lists shared by run and clearSamples.
         */
        private Object lock = new Object();

        public DetectorTask(StutterCallback stutterCallback) {
            this.callback = stutterCallback;
            this.windowValues = new ArrayList();
            this.timestamps = new ArrayList();
            this.avgDeviations = new ArrayList();
            this.avgCacheAverages = new ArrayList();
            this.sampleWindow = new SampleWindow();
        }

        /**
         * Clears asynchronously under the lock, so the clear may land after samples that were
         * queued earlier.
         */
        private void clearSamples() {
            AppExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (DetectorTask.this.lock) {
                        DetectorTask.this.timestamps.clear();
                        DetectorTask.this.windowValues.clear();
                        DetectorTask.this.avgDeviations.clear();
                        DetectorTask.this.avgCacheAverages.clear();
                        if (DetectorTask.this.sampleWindow != null) {
                            DetectorTask.this.sampleWindow.reset();
                        }
                    }
                }
            });
        }

        /**
         * Clears old samples, posts this task once and starts the delayed polling loop.
         */
        public void start(String fps) {
            logDebug("++++++++++ startDetector() fps=" + fps);
            clearSamples();
            this.running = true;
            AppExecutor.post(this);
            scheduleSample();
        }

        /**
         * Clearing running makes the polling loop stop at its next tick and suppresses any pending
         * result delivery.
         */
        public void stop() {
            logDebug("++++++++++ stopDetector()");
            this.running = false;
            AppExecutor.post(this);
        }

        /**
         * If the sample is missing or too short, the history is discarded and polling continues.
         * Otherwise the value is stored and run appends it.
         */
        private void scheduleSample() {
            AppExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!DetectorTask.this.running) {
                        return;
                    }
                    DetectorTask.this.lastTimeMillis = System.currentTimeMillis();
                    int[] sample = DetectorTask.this.callback.getLatestSample();
                    if (sample == null || sample.length < 2) {
                        DetectorTask.this.clearSamples();
                        DetectorTask.this.scheduleSample();
                    } else {
                        DetectorTask.this.lastValue = sample[1];
                        AppExecutor.execute(DetectorTask.this);
                    }
                }
            }, StutterDetector.sampleDelayMs);
        }

        @Override
        public void run() {
            synchronized (this.lock) {
                this.timestamps.add(Long.valueOf(this.lastTimeMillis));
                this.windowValues.add(Integer.valueOf(this.lastValue));
                analyzeSamples();
            }
            scheduleSample();
        }

        /**
         * First check: the averages over the last windowMs must not rise across the history, every
         * deviation must reach its threshold, and the newest average must stay within cacheLimit.
         * Second check: once samples span more than the last check window, cumulative windows from
         * the oldest sample are compared.
         */
        private void analyzeSamples() {
            int size = this.timestamps.size();
            boolean fullPass = true;
            boolean passed = false;
            boolean firstPass;
            if (size > 1) {
                int last = size - 1;
                long duration = this.timestamps.get(last).longValue() - this.timestamps.get(0).longValue();
                // reset detaches the lists and zeroes sum, so both are reattached here before the
                // backward scan adds to sum.
                this.sampleWindow.reset();
                SampleWindow sampleWindow = this.sampleWindow;
                sampleWindow.timestamps = this.timestamps;
                sampleWindow.values = this.windowValues;
                sampleWindow.index = 0;
                sampleWindow.sum = 0L;
                sampleWindow.windowMs = StutterDetector.windowMs;
                this.sampleWindow.computeStatsBackward();
                this.avgDeviations.add(Float.valueOf(this.sampleWindow.getAverage()));
                this.avgCacheAverages.add(Float.valueOf(this.sampleWindow.getAvgDeviation()));
                // With default thresholds {100,100,100} and cacheLimit 2000, averages
                // [4000,2500,1800] and deviations [150,120,200] make firstPass true. An average of
                // 2100 in last place would fail it.
                if (this.avgDeviations.size() >= StutterDetector.cacheThresholds.length) {
                    // Averages must not rise and deviations must reach their thresholds
                    firstPass = true;
                    float previous = Float.MAX_VALUE;
                    for (int i = 0; i < StutterDetector.cacheThresholds.length; i++) {
                        if (this.avgDeviations.get(i).floatValue() > previous || this.avgCacheAverages.get(i).floatValue() < StutterDetector.cacheThresholds[i] || (i == StutterDetector.cacheThresholds.length - 1 && this.avgDeviations.get(i).floatValue() > StutterDetector.cacheLimit)) {
                            firstPass = false;
                            break;
                        }
                        previous = this.avgDeviations.get(i).floatValue();
                    }
                    if (firstPass) {
                        StutterDetector.logDebug("" + StutterDetector.windowMs + " mLatestAvgDev=" + this.avgCacheAverages + ", mLatestAvgCache=" + this.avgDeviations);
                    }
                    // Dropping the oldest entry keeps the history sliding, so each later sample
                    // triggers another comparison.
                    this.avgDeviations.remove(0);
                    this.avgCacheAverages.remove(0);
                } else {
                    firstPass = false;
                }
                int lastCheck = StutterDetector.checkWindows.length - 1;
                // With default windows {30000,45000,60000}, this runs only when the samples span
                // more than 60000 ms.
                if (duration > StutterDetector.checkWindows[lastCheck]) {
                    StutterDetector.logDebug("========== doCheck() " + StutterDetector.checkWindows[lastCheck] + "毫秒数据检测开始 size= " + this.timestamps.size());
                    if (!firstPass) {
                        StutterDetector.logDebug("++++++++++ doCheck() firstCache=" + String.valueOf(this.windowValues.get(0)));
                        SampleWindow[] windows = new SampleWindow[StutterDetector.checkWindows.length];
                        for (int i = 0; i < windows.length; i++) {
                            // Each window continues from the previous one's index and sum, so with
                            // ascending bounds the windows are growing prefixes of the samples.
                            // The bounds are measured from the first timestamp.
                            SampleWindow window = new SampleWindow(this.timestamps, this.windowValues, i == 0 ? 0 : windows[i - 1].getIndex(), i == 0 ? 0L : windows[i - 1].getSum(), StutterDetector.checkWindows[i]);
                            windows[i] = window.computeStats();
                        }
                        boolean stepPass = true;
                        for (int i = 0; i < windows.length; i++) {
                            // A window fails only when its average is below minAverages and either
                            // its deviation exceeds devLimits or the averages drop between
                            // windows. With defaults, an average of 6000 always passes, while an
                            // average of 4000 with deviation 90 fails.
                            if (!(windows[i].getAverage() >= StutterDetector.minAverages[i]) && (windows[i].getAvgDeviation() > StutterDetector.devLimits[i] || (i == lastCheck ? windows[i].getAverage() < windows[i - 1].getAverage() : windows[i].getAverage() > windows[i + 1].getAverage()))) {
                                stepPass = false;
                                break;
                            }
                        }
                        // After a step failure the check still passes when every window's
                        // deviation is within maxDeviations. With the default limit of 50, a
                        // deviation of 90 fails it.
                        if (!stepPass) {
                            for (int i = 0; i < windows.length; i++) {
                                if (windows[i].getAvgDeviation() > StutterDetector.maxDeviations[i]) {
                                    fullPass = false;
                                    break;
                                }
                            }
                        }
                        if (fullPass) {
                            StutterDetector.logDebug("");
                        }
                        // Keeps samples from the first one beyond the last window onward. The
                        // lists become subList views, and later samples are appended through them.
                        int index = windows[lastCheck].getIndex();
                        this.timestamps = this.timestamps.subList(index, size);
                        this.windowValues = this.windowValues.subList(index, size);
                        passed = fullPass;
                    } else {
                        // After a tripped first check only the newest sample is kept, so the
                        // long-window check starts over.
                        this.timestamps = this.timestamps.subList(last, size);
                        this.windowValues = this.windowValues.subList(last, size);
                    }
                    StutterDetector.logDebug(">>>>>>>>>> doCheck() " + StutterDetector.checkWindows[lastCheck] + "" + this.timestamps.size());
                }
            } else {
                firstPass = false;
            }
            final boolean firstPassed = firstPass;
            final boolean fullPassed = passed;
            // A tripped first check takes precedence and reports false. A passed long-window check
            // reports true. Otherwise nothing is delivered.
            AppExecutor.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (!DetectorTask.this.running) {
                        return;
                    }
                    if (firstPassed) {
                        DetectorTask.this.callback.onCheckResult(false);
                    } else if (fullPassed) {
                        DetectorTask.this.callback.onCheckResult(true);
                    }
                }
            });
        }
    }

    /**
     * Holds running statistics over a sample list: index is the exclusive end of the samples
     * counted, and an avgDeviation of Float.MAX_VALUE means no statistics were computed.
     */
    public static class SampleWindow {
        public long sum = 0;
        public float average = 0.0f;
        public float deviationSum = 0.0f;
        public float avgDeviation = Float.MAX_VALUE;
        public int index = 0;
        public List<Long> timestamps;
        public int windowMs;
        public List<Integer> values;

        public SampleWindow() {
        }

        public SampleWindow(List<Long> timestamps, List<Integer> values, int index, long sum, int windowMs) {
            this.timestamps = timestamps;
            this.index = index;
            this.windowMs = windowMs;
            this.sum = sum;
            this.values = values;
        }

        /**
         * Scans forward from index and stops at the first sample more than windowMs after the
         * first timestamp, computing the average and mean absolute deviation over samples
         * 0..index-1. Timestamps 0,500,1000,1500 with values 10,20,30,40 and windowMs 1000 give
         * index 3, average 20 and avgDeviation about 6.67.
         */
        public SampleWindow computeStats() {
            List<Long> list = this.timestamps;
            if (list != null && this.values != null && list.size() == this.values.size()) {
                int size = this.timestamps.size();
                // The lists must not be empty here, since get(0) would throw.
                long startTime = this.timestamps.get(0).longValue();
                while (this.index < size) {
                    if (this.timestamps.get(this.index).longValue() - startTime <= this.windowMs) {
                        this.sum += this.values.get(this.index).intValue();
                        this.index++;
                        continue;
                    }
                    if (this.index > 0) {
                        this.average = ((float) this.sum) / this.index;
                        for (int i = 0; i < this.index; i++) {
                            this.deviationSum = Math.abs(((float) this.values.get(i).intValue()) - this.average) + this.deviationSum;
                        }
                        this.avgDeviation = this.deviationSum / this.index;
                    }
                    break;
                }
                StutterDetector.logDebug("++++++++++ static check() 前" + this.windowMs + "" + this.avgDeviation + "" + this.deviationSum + ", avgCache=" + this.average + ", size=" + this.index);
            }
            return this;
        }

        /**
         * Walks back from the newest sample while it is within windowMs of it. Timestamps
         * 0,1000,2500,4000 with windowMs 3000 give count 3, which leaves out 0. sum is added to,
         * so reset must come first, and index is left unchanged.
         */
        public SampleWindow computeStatsBackward() {
            List<Long> list = this.timestamps;
            if (list != null && this.values != null && list.size() == this.values.size()) {
                int size = this.timestamps.size();
                // A list with fewer than two samples leaves the statistics unset.
                if (size < 2) {
                    return this;
                }
                int last = size - 1;
                long latestTime = this.timestamps.get(last).longValue();
                int position = last;
                int count = 0;
                while (position > -1) {
                    if (latestTime - this.timestamps.get(position).longValue() > this.windowMs) {
                        break;
                    }
                    this.timestamps.get(position).longValue();
                    this.sum += this.values.get(position).intValue();
                    count++;
                    position--;
                }
                if (count > 0) {
                    this.average = ((float) this.sum) / count;
                    for (int i = last; i > last - count; i--) {
                        this.deviationSum = Math.abs(((float) this.values.get(i).intValue()) - this.average) + this.deviationSum;
                    }
                    this.avgDeviation = this.deviationSum / count;
                }
            }
            return this;
        }

        public float getAvgDeviation() {
            return this.avgDeviation;
        }

        public float getAverage() {
            return this.average;
        }

        public long getSum() {
            return this.sum;
        }

        public int getIndex() {
            return this.index;
        }

        /**
         * Also detaches both lists, so they must be set again before either compute method does
         * anything.
         */
        public void reset() {
            this.sum = 0L;
            this.average = 0.0f;
            this.deviationSum = 0.0f;
            this.avgDeviation = Float.MAX_VALUE;
            this.index = 0;
            this.timestamps = null;
            this.values = null;
        }
    }
}
