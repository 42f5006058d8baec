package com.zaltatro.fanxing.allinone.base.fastream.entity;

import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.common.utils.CodecChecker;
import com.zaltatro.fanxing.allinone.base.common.utils.ObjectPool;
import com.zaltatro.fanxing.allinone.base.fastream.service.ServiceHub;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stream info for one room. It holds lines keyed by sid. Each line holds profiles keyed by
 * codec/layout/rate, and each profile holds a url list per protocol plus a cursor over that list.
 * currentLine -1 means no line is selected.
 */
public final class StreamInfo2{

    private static ObjectPool<StreamInfo2> pool;
    private static Boolean h265Blacklisted;

    private int roomId;
    private int status;
    private int clientType;
    private int blockDuration;
    private int pushStreamId = 0;
    private long age = 60;
    private int currentLine = -1;
    private int lineIds[];
    private long expireTime;
    private long updateTime;
    private int encryptMode;
    private int expireTs;
    private int defLine;
    private SparseArray<LineInfo> lines;
    private boolean smartLineEnabled = false;
    private int liveType = -1;
    private int width = 0;
    private int height = 0;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    private StreamInfo2() {
        lines = new SparseArray<LineInfo>();
    }

    /**
     * Lines and url arrays are deep-copied, so moving url cursors on the copy leaves this instance
     * untouched.
     */
    public StreamInfo2 copy() {
        StreamInfo2 entity = new StreamInfo2();
        entity.roomId = roomId;
        entity.status = status;
        entity.clientType = clientType;
        entity.blockDuration = blockDuration;
        entity.pushStreamId = pushStreamId;
        entity.age = age;
        entity.defLine = defLine;
        entity.currentLine = currentLine;

        if (lineIds != null) {
            entity.lineIds = new int[lineIds.length];
            for (int i = 0; i < lineIds.length; i++) {
                entity.lineIds[i] = lineIds[i];
            }
        }

        entity.expireTime = expireTime;
        entity.updateTime = updateTime;
        entity.smartLineEnabled = smartLineEnabled;

        LineInfo lineInfo = null;
        for (int i = 0, size = lines.size(); i < size; i++) {
            int index = lines.keyAt(i);
            if ((lineInfo = lines.get(index)) != null) {
                entity.lines.put(index, lineInfo.copy());
            }
        }

        return entity;
    }

    private static int chooseCodec(int width, int height, boolean h265Enabled) {
        // The blacklist result is computed once and cached in a static field for the whole
        // process. Later calls skip the network module entirely. The blacklist is '#'-separated
        // and matched case-insensitively. Build.PRODUCT is compared only when Build.MODEL is
        // empty.
        if (h265Blacklisted == null) {
            String model = Build.MODEL;
            String product = Build.PRODUCT;
            String devices = ServiceHub.getInstance().getNetworkModule().getIntTag();
            if (!TextUtils.isEmpty(devices)) {
                String[] blacklist = devices.split("#");
                if (blacklist != null && blacklist.length > 0) {
                    for (int i = 0; i < blacklist.length; i++) {
                        if (!TextUtils.isEmpty(model)) {
                            if (!TextUtils.isEmpty(blacklist[i]) && model.equalsIgnoreCase(blacklist[i])) {
                                h265Blacklisted = true;
                                break;
                            }
                        } else if (!TextUtils.isEmpty(product)) {
                            if (!TextUtils.isEmpty(blacklist[i]) && product.equalsIgnoreCase(blacklist[i])) {
                                h265Blacklisted = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (h265Blacklisted == null) {
                h265Blacklisted = false;
            }
            StreamLog.log(StreamInfo2.class, "model=" + model + "," + "product=" + product + ", mIsH265BlackList=" + String.valueOf(h265Blacklisted));
        }

        // 1 为默认编码，2 为 H.265
        int codec = 1;
        // H.265 needs all four conditions to hold: the device is not blacklisted, the server
        // enabled it, the size is positive, and the decoder reports support at that size. A width
        // or height of 0 always gives codec 1.
        final boolean supportH265 = !h265Blacklisted && h265Enabled && width > 0 && height > 0 &&
                CodecChecker.getInstance().checkDecodeSupport(width, height);
        if (supportH265) {
            codec = 2;
        }
        return codec;
    }

    /**
     * 解析服务端返回的直播间信息
     */
    public static StreamInfo2 parse(JSONObject jason) {
        final StreamInfo2 entity;
        final boolean h265Enabled = ServiceHub.getInstance().getNetworkModule().hasCase();

        if (jason != null) {
            entity = new StreamInfo2();

            entity.roomId = jason.optInt("roomId");
            entity.status = jason.optInt("status");
            entity.clientType = jason.optInt("clienType");
            entity.age = jason.optInt("age");
            entity.defLine = jason.optInt("defLine");
            //使用服务端的时间搓，如果没有则使用默认的时间搓1800
            entity.blockDuration = jason.optInt("blockDur", 1800);
            entity.pushStreamId = jason.optInt("pushStreamId", 0);
            entity.smartLineEnabled = jason.optInt("enableSmartLine", 1) == 1;

            entity.liveType = jason.optInt("liveType", -1);
            entity.width = jason.optInt("width", 0);
            entity.height = jason.optInt("height", 0);
            entity.encryptMode = jason.optInt("encryptMode", 0);
            entity.expireTs = jason.optInt("expireTs", 0);

            final int chosenCodec = chooseCodec(entity.width, entity.height, h265Enabled);

            if (jason.has("lines")) {
                JSONArray linesArray = jason.optJSONArray("lines");
                final int count = linesArray.length();
                for (int i = 0; i < count; i++) {
                    final LineInfo line = LineInfo.parse(linesArray.optJSONObject(i),
                            chosenCodec, entity.encryptMode == 1);
                    if (line != null) {
                        // A later line with the same sid replaces the earlier one.
                        entity.lines.put(line.streamId, line);

                        if (entity.defLine == line.streamId) {
                            entity.currentLine = line.streamId;
                        }
                    }
                }

                final int size = entity.lines.size();
                entity.lineIds = new int[size];
                for (int i = 0; i < size; i++) {
                    entity.lineIds[i] = entity.lines.keyAt(i);
                }

                // When defLine matches no sid, the first key is used. SparseArray keys are
                // ascending, so that is the smallest sid.
                if (size > 0) {
                    if (entity.currentLine == -1) {
                        entity.currentLine = entity.lineIds[0];
                    }
                }
            }
        } else {
            entity = null;
        }

        return entity;
    }

    public boolean isSmartLineEnabled() {
        return smartLineEnabled;
    }

    public int[] getLineIds() {
        return lineIds;
    }

    /**
     * 返回指定线路下所有分辨率
     */
    public List<Integer> getLayouts(int lineid) {
        LineInfo lineInfo = lines.get(lineid);

        if (lineInfo == null) {
            return null;
        }

        return lineInfo.getLayouts();
    }

    /**
     * 返回指定线路下指定分辨率下的所有码率
     */
    public List<Integer> getRates(int lineid, int layout) {
        LineInfo lineInfo = lines.get(lineid);

        if (lineInfo == null) {
            return null;
        }

        return lineInfo.getRates(layout);
    }

    /**
     * 返回当前线路下当前分辨率下所有码率
     */
    public List<Integer> getCurrentRates() {
        LineInfo lineInfo = lines.get(currentLine);

        if (lineInfo == null) {
            return null;
        }

        return lineInfo.getRates(lineInfo.layout);
    }

    /**
     * 找到比当前码率高或低的最近码率，当前线路没有时在其他线路中查找
     *
     * @return {码率, 线路id, 当前分辨率}
     */
    public int[] findNearestRate(boolean higher) {
        final int currentRate = getCurrentRate();

        final int lineIds[] = getLineIds();
        final int currentLayout = getCurrentLayout();
        final int currentLine = getCurrentLine();

        final List<Integer> rates = getCurrentRates();
        final int result[] = new int[]{0,
                0,
                currentLayout};

        int rate = -1;
        int sid = -1;

        if (rates != null) {
            for (int j = 0; j < rates.size(); j++) {
                if (higher) {
                    if (rates.get(j) > currentRate) {
                        rate = rates.get(j);
                        sid = currentLine;
                        break;
                    }
                } else {
                    if (rates.get(j) < currentRate) {
                        rate = rates.get(j);
                        sid = currentLine;
                    }
                }
            }
        }

        if (rate == -1 && lineIds != null) {
            List<Integer> values = null;
            for (int i = 0; i < lineIds.length; i++) {
                if (lineIds[i] != currentLine) {
                    values = getRates(lineIds[i], currentLayout);

                    if (values != null) {
                        for (int j = 0; j < values.size(); j++) {
                            if (higher) {
                                if (values.get(j) > currentRate && (rate == -1 || values.get(j) < rate)) {
                                    rate = values.get(j);
                                    sid = lineIds[i];
                                    break;
                                }
                            } else {
                                if (values.get(j) < currentRate && (rate == -1 || values.get(j) > rate)) {
                                    rate = values.get(j);
                                    sid = lineIds[i];
                                }
                            }
                        }
                    }
                }
            }
        }

        result[0] = rate;
        result[1] = sid;

        return result;
    }

    public boolean switchCodec(int codec) {
        if (currentLine == -1) {
            return false;
        }

        if (codec != 1 && codec != 2) {
            return false;
        }

        LineInfo lineInfo = lines.get(currentLine);
        if (lineInfo == null) {
            return false;
        }

        return lineInfo.switchCodec(codec);
    }

    /**
     * 切换到指定分辨率
     *
     * @param layout 分辨率
     */
    public boolean switchLayout(int layout) {
        if (currentLine == -1) {
            return false;
        }

        LineInfo lineInfo = lines.get(currentLine);
        if (lineInfo == null) {
            return false;
        }

        return lineInfo.switchLayout(layout);
    }

    /**
     * 切换到指定码率
     *
     * @param rate 码率
     */
    public boolean switchRate(int rate) {
        if (currentLine == -1) {
            return false;
        }

        LineInfo lineInfo = lines.get(currentLine);
        if (lineInfo == null) {
            return false;
        }

        return lineInfo.switchRate(rate);
    }

    public boolean switchProtocol(int protocol) {
        if (currentLine == -1) {
            return false;
        }

        LineInfo lineInfo = lines.get(currentLine);
        if (lineInfo == null) {
            return false;
        }

        return lineInfo.applyProtocol(protocol, null);
    }

    /**
     * Every profile of the target line restarts at its first url. The line's own codec, layout and
     * rate are kept.
     */
    public boolean selectLine(int lineId) {
        LineInfo line = lines.get(lineId);
        if (line == null) {
            return false;
        }

        line.resetUrls();
        currentLine = lineId;
        return true;
    }

    /**
     * 获取指定线路的指定分辨率指定码率指定协议的url个数
     *
     * @param lineid   线路id
     * @param layout   分辨率
     * @param rate     码率
     * @param protocol 协议
     * @return url个数
     */
    public int getUrlCount(int lineid, int layout, int rate, int protocol) {
        LineInfo line = lines.get(lineid);
        if (line == null) {
            return 0;
        }

        // Uses the line's current codec, not a codec from the caller.
        StreamProfile profile = line.getProfile(line.codec, layout, rate);
        if (profile == null) {
            return 0;
        }

        StreamUrls urlList = profile.urlsByProtocol.get(protocol);
        if (urlList == null || urlList.urls == null) {
            return 0;
        }

        return urlList.urls.length;
    }

    public String[] getUrls(int lineid, int layout, int rate, int protocol) {
        LineInfo line = lines.get(lineid);
        if (line == null) {
            return null;
        }

        StreamProfile profile = line.getProfile(line.codec, layout, rate);
        if (profile == null) {
            return null;
        }

        StreamUrls urlList = profile.urlsByProtocol.get(protocol);
        if (urlList == null) {
            return null;
        }

        return urlList.urls;
    }

    public String nextUrl() {
        if (currentLine == -1) {
            return null;
        }

        LineInfo lineInfo = lines.get(currentLine);
        if (lineInfo == null) {
            return null;
        }

        return lineInfo.nextUrl();
    }

    public String nextUrlForRate(int rate) {
        if (currentLine == -1) {
            return null;
        }

        LineInfo lineInfo = lines.get(currentLine);
        if (lineInfo == null) {
            return null;
        }

        // The result of switchRate is ignored. If the rate is not available, the next url of the
        // current rate is returned.
        if (getCurrentRate() != rate) {
            switchRate(rate);
        }

        return lineInfo.nextUrl();
    }

    /**
     * This is the index of the next url nextUrl will return, not the one last returned. Right
     * after the first nextUrl it is 1.
     */
    public int getUrlIndex() {
        if (currentLine == -1) {
            return -1;
        }

        LineInfo lineInfo = lines.get(currentLine);
        if (lineInfo == null) {
            return -1;
        }

        return lineInfo.getCurrentUrlIndex();
    }

    public void setUrlIndex(int pos) {
        if (currentLine == -1) {
            return;
        }

        LineInfo lineInfo = lines.get(currentLine);
        if (lineInfo == null) {
            return;
        }

        lineInfo.setUrlIndex(pos);
    }

    public int getCurrentLine() {
        return currentLine;
    }

    public String getCurrentUrl() {
        if (currentLine == -1) {
            return null;
        }

        LineInfo lineInfo = lines.get(currentLine);
        if (lineInfo == null) {
            return null;
        }

        return lineInfo.getCurrentUrl();
    }

    public int getCurrentStreamId() {
        if (currentLine == -1) {
            return -1;
        }

        LineInfo line = lines.get(currentLine);

        if (line == null) {
            return -1;
        }

        return line.streamId;
    }

    /**
     * Returns 0 rather than -1 when there is no current line.
     */
    public int getCurrentCodec() {
        if (currentLine == -1) {
            return 0;
        }

        LineInfo line = lines.get(currentLine);

        if (line == null) {
            return 0;
        }

        return line.codec;
    }

    public int getCurrentProtocol() {
        if (currentLine == -1) {
            return -1;
        }

        LineInfo lineInfo = lines.get(currentLine);
        if (lineInfo == null) {
            return -1;
        }

        StreamProfile profile = lineInfo.getCurrentProfile();
        if (profile == null) {
            return -1;
        }

        return profile.currentProtocol;
    }

    public int getCurrentRate() {
        if (currentLine == -1) {
            return -1;
        }

        LineInfo lineInfo = lines.get(currentLine);
        if (lineInfo == null) {
            return -1;
        }

        return lineInfo.rate;
    }

    public int getCurrentLayout() {
        if (currentLine == -1) {
            return -1;
        }

        LineInfo lineInfo = lines.get(currentLine);
        if (lineInfo == null) {
            return -1;
        }

        return lineInfo.layout;
    }

    public long getAge() {
        return age;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * expireTime starts at 0, so this reports expired until setExpireTime is called. expireTime is
     * in the same milliseconds as System.currentTimeMillis.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() >= expireTime;
    }

    public void touch() {
        updateTime = System.currentTimeMillis();
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getStatus() {
        return status;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getPushStreamId() {
        return pushStreamId;
    }

    /**
     * Falls back to rate 2 when there is no current line.
     */
    public int getDefaultRate() {
        if (currentLine == -1) {
            return 2;
        }

        LineInfo line = lines.get(currentLine);

        if (line == null) {
            return 2;
        }

        return line.defRate;
    }

    /**
     * 获取当前分辨率
     */
    public int getLayout() {
        return getCurrentLayout();
    }

    /**
     * If the requested layout does not exist on the current line, the current layout's streams are
     * relabelled as the requested one, and then the switch is retried. For example, a line with
     * only layout 2 asked for layout 1 ends up with only layout 1.
     */
    public void changeLayout(int layout) {
        final int currentLayout = getCurrentLayout();

        if (layout == currentLayout) {
            return;
        }

        if (!switchLayout(layout)) {
            LineInfo line = lines.get(currentLine);
            if (line != null) {
                line.moveLayout(layout, currentLayout);
            }

            switchLayout(layout);
        }
    }

    public void resetUrls() {
        if (currentLine == -1) {
            return;
        }

        LineInfo line = lines.get(currentLine);
        if (line == null) {
            return;
        }

        line.resetUrls();
    }

    @Override
    public String toString() {
        return "StreamInfo{" +
                "status=" + status +
                ", sid=" + getCurrentLine() +
                ", age=" + age +
                ", expire=" + expireTime +
                ", index=" + getUrlIndex() +
                ", roomId=" + roomId + "}";
    }

    private static class StreamUrls {
        private String urls[];
        private int urlIndex = -1;
        private String currentUrl;
        private int urlFlag = 0;

        private static ObjectPool<StreamUrls> pool;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return this.copy();
        }

        public StreamUrls copy() {
            StreamUrls urls = new StreamUrls();

            if (this.urls != null) {
                urls.urls = new String[this.urls.length];

                for (int i = 0; i < this.urls.length; i++) {
                    urls.urls[i] = this.urls[i];
                }
            }

            urls.urlIndex = urlIndex;
            urls.currentUrl = currentUrl;
            urls.urlFlag = urlFlag;

            return urls;
        }

        /**
         * An empty or missing array gives null, so a stored StreamUrls always has at least one url
         * and starts at index 0.
         */
        private static StreamUrls parse(JSONArray udpArray, int defaultVersion, boolean decode) {
            if (udpArray != null) {
                final int udpCount = udpArray.length();
                if (udpCount > 0) {
                    final StreamUrls entity = new StreamUrls();

                    entity.urls = new String[udpCount];
                    for (int i = 0; i < udpCount; i++) {
                        entity.urls[i] = decode ? StreamStrings.decode(udpArray.optString(i))
                                : udpArray.optString(i);
                    }
                    entity.urlIndex = 0;

                    return entity;
                }
            }


            return null;
        }

        /**
         * Hands out urls in array order, one per call. Once past the last url it returns null and
         * clears currentUrl until reset. For example, with 3 urls the calls return u0, u1, u2,
         * then null, and urlIndex ends at 3. urlIndex -1 means there are no urls.
         */
        private String nextUrl() {
            if (urlIndex != -1 && urls != null) {
                currentUrl = null;
                if (urlIndex < urls.length) {
                    int index = urlIndex++;
                    currentUrl = urls[index];

                    return currentUrl;
                }
            }

            return null;
        }

        private String getCurrentUrl() {
            return currentUrl;
        }

        private void reset() {
            if (urls != null && urls.length > 0) {
                urlIndex = 0;
            }
        }
    }

    private static class StreamProfile {
        private int layout;
        private int codec;
        private int rate;
        private String streamName;

        private int currentProtocol = -1;
        private SparseArray<StreamUrls> urlsByProtocol;

        private static ObjectPool<StreamProfile> pool;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return this.copy();
        }

        public StreamProfile copy() {
            StreamProfile profile = new StreamProfile();

            profile.layout = layout;
            profile.codec = codec;
            profile.rate = rate;
            profile.streamName = streamName;
            profile.currentProtocol = currentProtocol;

            StreamUrls streamUrls = null;
            for (int i = 0, size = urlsByProtocol.size(); i < size; i++) {
                final int protocol = urlsByProtocol.keyAt(i);
                streamUrls = urlsByProtocol.get(protocol);

                if (streamUrls != null) {
                    profile.urlsByProtocol.put(protocol, streamUrls.copy());
                }
            }

            return profile;
        }

        private StreamProfile() {
            urlsByProtocol = new SparseArray<StreamUrls>();
        }

        private static StreamProfile parse(JSONObject jason, int udpVersion, boolean decode) {
            StreamProfile entity;
            if (jason != null) {
                entity = new StreamProfile();
                entity.layout = jason.optInt("layout");
                entity.codec = jason.optInt("codec");
                entity.streamName = jason.optString("streamName");
                entity.rate = jason.optInt("rate");

                // 协议：1 为 rtmp，2 为 flv
                StreamUrls temp = null;
                if (jason.has("rtmp")) {
                    temp = StreamUrls.parse(jason.optJSONArray("rtmp"), udpVersion, decode);
                    if (temp != null) {
                        entity.urlsByProtocol.put(1, temp);
                    }
                }

                if (jason.has("flv")) {
                    temp = StreamUrls.parse(jason.optJSONArray("flv"), udpVersion, decode);
                    if (temp != null) {
                        entity.urlsByProtocol.put(2, temp);
                    }
                }
            } else {
                entity = null;
            }
            return entity;
        }

        /**
         * Switching protocol always restarts its url list from the first url.
         */
        private boolean selectProtocol(int protocol) {
            StreamUrls streamUrls = urlsByProtocol.get(protocol);

            if (streamUrls == null) {
                return false;
            }

            streamUrls.reset();
            currentProtocol = protocol;

            return true;
        }

        private String nextUrl() {
            if (currentProtocol == -1) {
                return null;
            }

            StreamUrls urls = urlsByProtocol.get(currentProtocol);

            if (urls == null) {
                return null;
            }

            return urls.nextUrl();
        }

        private String getCurrentUrl() {

            StreamUrls urls = getCurrentUrls();

            if (urls == null) {
                return null;
            }

            return urls.getCurrentUrl();
        }

        private int getCurrentUrlIndex() {
            StreamUrls urls = getCurrentUrls();

            if (urls == null) {
                return -1;
            }

            return urls.urlIndex;
        }

        private StreamUrls getCurrentUrls() {
            if (currentProtocol == -1) {
                return null;
            }

            StreamUrls urls = urlsByProtocol.get(currentProtocol);

            if (urls == null) {
                return null;
            }

            return urls;
        }

        /**
         * pos is not range-checked. A pos at or past the url count makes nextUrl return null until
         * the next reset.
         */
        private void setUrlIndex(int pos) {
            if (currentProtocol == -1) {
                return;
            }

            StreamUrls urls = urlsByProtocol.get(currentProtocol);

            if (urls == null) {
                return;
            }

            urls.urlIndex = pos;
        }

        private void resetUrls() {
            for (int i = 0, size = urlsByProtocol.size(); i < size; i++) {
                urlsByProtocol.valueAt(i).reset();
            }
        }
    }

    private static class LineInfo {
        private int defCodec;
        private int defProtocol;
        private int defRate;
        private int freeTag;
        private int streamId;

        private int codec = -1;
        private int protocol = -1;
        private int rate = -1;
        private int layout = -1;

        private boolean sorted = false;

        private SparseArray<StreamProfile> profiles;
        private List<Integer> layouts;
        private SparseArray<List<Integer>> ratesByLayout;

        private static ObjectPool<LineInfo> pool;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return this.copy();
        }

        public LineInfo copy() {
            LineInfo line = new LineInfo();

            line.defCodec = defCodec;
            line.defProtocol = defProtocol;
            line.defRate = defRate;
            line.freeTag = freeTag;
            line.streamId = streamId;

            StreamProfile profile = null;
            for (int i = 0, size = profiles.size(); i < size; i++) {
                final int index = profiles.keyAt(i);
                profile = profiles.get(index);

                line.profiles.put(index, profile.copy());
            }

            line.codec = codec;
            line.protocol = protocol;
            line.rate = rate;
            line.layout = layout;

            line.sorted = sorted;

            //copy分辨率列表
            line.layouts.addAll(layouts);

            List<Integer> rates = null;
            for (int i = 0, size = ratesByLayout.size(); i < size; i++) {
                final int index = ratesByLayout.keyAt(i);
                rates = new ArrayList<Integer>();
                rates.addAll(ratesByLayout.get(index));

                line.ratesByLayout.put(index, rates);
            }

            return line;
        }

        private LineInfo() {
            profiles = new SparseArray<StreamProfile>();
            layouts = new ArrayList<Integer>();
            ratesByLayout = new SparseArray<List<Integer>>();
        }

        private List<Integer> getLayouts() {
            return layouts;
        }

        private List<Integer> getRates(int layout) {
            sortRates();

            return ratesByLayout.get(layout);
        }

        /**
         * Sorts every layout's rates ascending once, on first read. Lists added later through
         * parse are not re-sorted, because the flag is already set.
         */
        private void sortRates() {
            if (!sorted) {
                sorted = true;
                final int count = layouts.size();
                for (int i = 0; i < count; i++) {
                    final int layout = layouts.get(i);
                    Collections.sort(ratesByLayout.get(layout));
                }
            }
        }

        private static LineInfo parse(JSONObject jason, int chosenCodec, boolean decode) {

            final LineInfo line;

            if (jason != null) {
                line = new LineInfo();
                line.defCodec = jason.optInt("defCodec");
                line.defProtocol = jason.optInt("defProtc");
                line.defRate = jason.optInt("defRate");
                line.freeTag = jason.optInt("freeTag");
                line.streamId = jason.optInt("sid");

                // This works out to min(chosenCodec, defCodec). For example, chosen 2 and defCodec
                // 1 give 1, and chosen 1 and defCodec 2 also give 1. So H.265 (2) is used only
                // when the device check and the line's default both allow it.
                line.codec = chosenCodec != line.defCodec ? Math.min(chosenCodec, line.defCodec)
                        : chosenCodec;
                line.protocol = line.defProtocol;
                line.rate = line.defRate;

                if (jason.has("streamProfiles")) {
                    final JSONArray profilesArray = jason.optJSONArray("streamProfiles");
                    int layoutCount = 0;
                    boolean codecMatched = false;

                    final int size = profilesArray.length();
                    StreamProfile profile = null;
                    for (int j = 0; j < size; j++) {
                        profile = StreamProfile.parse(profilesArray.optJSONObject(j),
                                line.streamId, decode);
                        if (profile != null) {
                            // Layouts keep first-seen order, and duplicate rates within a layout
                            // are stored once.
                            if (!line.layouts.contains(profile.layout)) {
                                layoutCount++;
                                line.layouts.add(profile.layout);
                                line.ratesByLayout.put(profile.layout, new ArrayList<Integer>());
                            }

                            if (!line.ratesByLayout.get(profile.layout).contains(profile.rate)) {
                                line.ratesByLayout.get(profile.layout).add(profile.rate);
                            }

                            // Profiles are keyed by packing codec, layout and rate into one int as
                            // codec<<16 | layout<<8 | rate. For example, codec 2, layout 1, rate 3
                            // gives 131072 + 256 + 3 = 131331. Layout and rate must stay within
                            // 0..255, or one field spills into the next and two profiles can share
                            // a key. getProfile and moveLayout build the same key and must match
                            // this formula.
                            int index = (profile.codec << 16) | (profile.layout << 8) | profile.rate;
                            line.profiles.put(index, profile);

                            if (!codecMatched && line.codec == profile.codec) {
                                codecMatched = true;
                            }
                        }
                    }

                    // No profile on this line carries the chosen codec, so the line drops back to
                    // the default codec 1.
                    if (!codecMatched) {
                        line.codec = 1;
                    }

                    // If defRate is missing from a layout's rate list, the first rate of that
                    // layout is used instead, and defRate is overwritten too. Only the first
                    // layout that lacks it counts. The list is still in JSON order here, because
                    // sorting happens lazily later. Every listed layout has at least one rate, so
                    // get(0) cannot be empty.
                    List<Integer> rates = null;
                    for (int k = 0; k < layoutCount; k++) {
                        rates = line.ratesByLayout.get(line.layouts.get(k));
                        if (rates.indexOf(line.rate) == -1) {
                            line.rate = rates.get(0);
                            line.defRate = line.rate;
                            break;
                        }
                    }

                    // 只有一种分辨率时直接使用，否则优先分辨率 1，其次分辨率 2
                    if (layoutCount == 1) {
                        line.switchLayout(line.layouts.get(0));
                    } else if (line.layouts.indexOf(1) > -1) {
                        line.switchLayout(1);
                    } else if (line.layouts.indexOf(1) > -1) {
                        line.switchLayout(1);
                    } else if (line.layouts.indexOf(2) > -1) {
                        line.switchLayout(2);
                    }
                }
            } else {
                line = null;
            }
            return line;
        }

        /**
         * This is only used when the line has no rates for newLayout. It relabels every
         * current-codec profile of oldLayout as newLayout and removes oldLayout from the lists.
         * Profiles of other codecs keep their oldLayout keys. newLayout is appended at the end of
         * layouts, and it reuses oldLayout's rate list object.
         */
        private void moveLayout(int newLayout, int oldLayout) {
            List<Integer> rates = getRates(newLayout);

            if (rates == null) {
                rates = getRates(oldLayout);

                if (rates != null) {
                    for (int i = 0; i < rates.size(); i++) {
                        StreamProfile tempProfile = getProfile(codec, oldLayout, rates.get(i));

                        if (tempProfile != null) {
                            int newIndex = (codec << 16) | (newLayout << 8) | rates.get(i);
                            tempProfile.layout = newLayout;
                            profiles.put(newIndex, tempProfile);

                            int oldIndex = (codec << 16) | (oldLayout << 8) | rates.get(i);
                            profiles.remove(oldIndex);
                        }
                    }

                    layouts.add(newLayout);
                    // The value is boxed so that List.remove drops this layout by value. Passing a
                    // plain int would remove by index.
                    layouts.remove(new Integer(oldLayout));

                    ratesByLayout.remove(oldLayout);
                    ratesByLayout.put(newLayout, rates);
                }
            }
        }

        private StreamProfile getCurrentProfile() {
            if (layout == -1) {
                return null;
            }

            return getProfile(codec, layout, rate);
        }

        private StreamProfile getProfile(int codec, int layout, int rate) {
            StreamProfile streamInfo;
            int index = (codec << 16) | (layout << 8) | rate;
            streamInfo = profiles.get(index);

            return streamInfo;
        }

        private boolean switchCodec(int codec) {
            if (layout == -1) {
                return false;
            }

            StreamProfile profile = getProfile(codec, layout, rate);
            if (profile == null) {
                return false;
            }

            this.codec = codec;

            return applyProtocol(protocol, profile);
        }

        private boolean switchRate(int rate) {
            if (layout == -1) {
                return false;
            }

            StreamProfile profile = getProfile(codec, layout, rate);
            if (profile == null) {
                return false;
            }

            this.rate = rate;

            return applyProtocol(protocol, profile);
        }

        /**
         * The field changes only if a profile exists for the new combination. It stays changed
         * even if applyProtocol then returns false. Reapplying the protocol resets that profile's
         * url cursor to the first url. switchRate and switchCodec follow the same rule.
         */
        private boolean switchLayout(int layout) {
            StreamProfile profile = getProfile(codec, layout, rate);
            if (profile == null) {
                return false;
            }

            this.layout = layout;

            return applyProtocol(protocol, profile);
        }

        /**
         * With a null profile, the current codec/layout/rate profile is looked up. this.protocol
         * changes only when that profile has urls for the protocol.
         */
        private boolean applyProtocol(int protocol, StreamProfile profile) {
            if (this.layout == -1) {
                return false;
            }

            if (profile == null) {
                profile = getProfile(codec, layout, rate);
                if (profile == null) {
                    return false;
                }
            }

            boolean result = profile.selectProtocol(protocol);
            if (result) {
                this.protocol = protocol;
            }

            return result;
        }

        private String nextUrl() {
            StreamProfile profile = getCurrentProfile();
            if (profile == null) {
                return null;
            }

            return profile.nextUrl();
        }

        private int getCurrentUrlIndex() {
            StreamProfile profile = getCurrentProfile();
            if (profile == null) {
                return -1;
            }

            return profile.getCurrentUrlIndex();
        }

        private void setUrlIndex(int pos) {
            StreamProfile profile = getCurrentProfile();
            if (profile == null) {
                return;
            }

            profile.setUrlIndex(pos);
        }

        private String getCurrentUrl() {
            StreamProfile profile = getCurrentProfile();

            if (profile == null) {
                return null;
            }

            return profile.getCurrentUrl();
        }

        private void resetUrls() {
            for (int i = 0, size = profiles.size(); i < size; i++) {
                profiles.valueAt(i).resetUrls();
            }
        }
    }
}
