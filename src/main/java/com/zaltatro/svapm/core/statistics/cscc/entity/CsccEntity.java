/*
 * Packs one statistics event into the byte form sent for reporting, and carries it between Android
 * components as a Parcelable. The callback constructor stamps the wall-clock time, a network code
 * and a runtime timestamp. The public constructor then adds the JSON type, source, params, switch
 * and header mode. toBytes picks the JSON or text body by type and prefixes the tab-separated line
 * from buildHeader, whose first field is the body's byte count. writeToParcel and CREATOR must
 * keep the same field order, and the reporter is not written, so report on an unparceled copy does
 * nothing.
 */
package com.zaltatro.svapm.core.statistics.cscc.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.svapm.core.clock.RuntimeState;
import com.zaltatro.svapm.core.network.NetworkUtils;
import com.zaltatro.svapm.core.statistics.cscc.CryptMgr;
import com.zaltatro.svapm.core.statistics.cscc.CsccCallback;
import com.zaltatro.svapm.init.AppEnvironment;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计事件上报内容封装类，支持通过Parcel序列化和反序列化
 */
public class CsccEntity implements Parcelable {
    /**
     * Starts at 4, the text form built by buildTextBytes; the public constructor sets 3 for JSON,
     * and CREATOR restores whatever value was written.
     */
    protected int type = 4;
    private int source;
    private long timestamp;
    private int networkType;
    private long uptime;
    private String category;
    private String action;
    private byte[] payload;
    private Map<String, Object> params;
    private boolean enabled;
    private int mode = 1;
    /**
     * True for objects built through the callback constructor; the no-argument constructor leaves
     * it false until CREATOR reads the parceled value.
     */
    private boolean initialized;

    private CsccCallback reporter;


    /**
     * Used only by CREATOR, which sets every parceled field itself, so no time or network lookup
     * runs here.
     */
    private CsccEntity() {
    }

    /**
     * 构造一个统计事件对象，记录事件时间、网络类型和提交时间等公共数据；
     *
     * @param reporter 上报结果回调，可以为null；
     */
    private CsccEntity(CsccCallback reporter) {
        this.reporter = reporter;
        this.initialized = true;

        this.timestamp = System.currentTimeMillis();
        // 将网络类型转换为上报使用的编码
        int networkType = NetworkUtils.getNetworkType(AppEnvironment.getApplication());
        // Each NetworkUtils code from 0 to 3 becomes that code plus one, e.g. 2 becomes 3; any
        // other value becomes 0.
        if (networkType == 0) {
            this.networkType = 1;
        } else if (networkType == 3) {
            this.networkType = 4;
        } else if (networkType == 2) {
            this.networkType = 3;
        } else if (networkType == 1) {
            this.networkType = 2;
        } else {
            this.networkType = 0;
        }
        this.uptime = RuntimeState.getTimestamp();

    }

    /**
     * 构造一个Json类型的统计事件对象
     *
     * @param source   事件来源；
     * @param reporter 上报结果回调，可以为null；
     * @param params   事件的自定义数据集合，可以为null；
     * @param enabled  事件开关标记；
     * @param mode     头部格式：0 - 提交时间后追加两个0字段；其他 - 仅写提交时间；
     */
    public <T extends Map<String, Object> & Serializable> CsccEntity(int source, CsccCallback reporter, T params, boolean enabled, int mode) {
        this(reporter);
        this.type = 3;
        this.source = source;
        this.params = params;
        this.enabled = enabled;
        this.mode = mode;
    }

    public int getSource() {
        return source;
    }

    /**
     * Nothing happens when there is no callback, which is the case for every copy rebuilt by
     * CREATOR.
     */
    public void report(String errorMsg) {
        if (this.reporter != null) {
            this.reporter.onResult(errorMsg);
        }
    }

    /**
     * 按事件类型将事件序列化为上报数据：消息头部后接消息体。
     *
     * @return 序列化后的结果字节数组，类型未知时为null
     */
    public byte[] toBytes() {
        byte[] resultPkg = null;

        switch (type) {
            case 3:
                resultPkg = buildJsonBytes();
                break;

            case 4:
                resultPkg = buildTextBytes();
                break;
            default:
                break;
        }

        return resultPkg;
    }

    /**
     * 构造Text类型的消息体
     */
    private byte[] buildTextBytes() {
        // A null category or action is written as empty; for example category "a" with a null
        // action gives "a\t\t", three UTF-8 bytes.
        StringBuilder textBody = new StringBuilder();
        if (category != null) {
            textBody.append(category);
        }
        textBody.append("\t");
        if (action != null) {
            textBody.append(action);
        }
        textBody.append("\t");

        byte[] body = null;
        try {
            body = textBody.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Raw payload bytes follow the text unchanged, so the example above with a 2-byte payload
        // makes a 5-byte body, and that total is the length the header reports.
        if (payload != null) {
            byte[] songStatisInfo = new byte[body.length + payload.length];
            System.arraycopy(body, 0, songStatisInfo, 0, body.length);
            System.arraycopy(payload, 0, songStatisInfo, body.length, payload.length);

            body = songStatisInfo;
        }

        String header = buildHeader(body.length);
        byte[] headerbuf = null;
        try {
            headerbuf = header.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] requestbuf = new byte[headerbuf.length + body.length];
        System.arraycopy(headerbuf, 0, requestbuf, 0, headerbuf.length);
        System.arraycopy(body, 0, requestbuf, header.length(), body.length);

        return requestbuf;
    }

    /**
     * 构造Json类型的消息体
     */
    private byte[] buildJsonBytes() {
        // Entries with an empty key or a null value are skipped, and an entry JSONObject rejects
        // is logged and skipped too; null or empty params give "{}", a 2-byte body.
        JSONObject object = new JSONObject();
        if (params != null) {
            Set<Map.Entry<String, Object>> entries = params.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                String key = entry.getKey();
                Object value = entry.getValue();

                if (TextUtils.isEmpty(key) || value == null) {
                    continue;
                }

                try {
                    object.put(entry.getKey(), value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String jsonBody = object.toString();

        byte[] body = new byte[0];
        try {
            body = jsonBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The length field is the UTF-8 byte count of the JSON, so a character outside ASCII
        // counts as more than one.
        String header = buildHeader(body.length);
        byte[] headerbuf = new byte[0];
        try {
            headerbuf = header.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] requestbuf = new byte[headerbuf.length + body.length];
        System.arraycopy(headerbuf, 0, requestbuf, 0, headerbuf.length);
        System.arraycopy(body, 0, requestbuf, header.length(), body.length);

        return requestbuf;
    }

    /**
     * 构造消息头部
     *
     * @param dataLen 数据长度
     * @return 头部数据
     */
    private String buildHeader(int dataLen) {
        // Field order is body length, source, type, converted event time, network code, uptime;
        // e.g. a 12-byte body, source 5, type 3, network code 2 and mode 1 give
        // "12\t5\t3\t<time>\t2\t<uptime>\r\n".
        StringBuilder sbuf = new StringBuilder();
        // 消息体数据长度
        sbuf.append(dataLen);
        sbuf.append("\t");

        // 消息来源
        sbuf.append(source);
        sbuf.append("\t");

        // 消息类型
        sbuf.append(type);
        sbuf.append("\t");

        // 事件时间
        sbuf.append(CryptMgr.getInstance().toServerTime(timestamp));
        sbuf.append("\t");

        // 网络类型
        sbuf.append(networkType);
        sbuf.append("\t");

        // 提交时间
        if (mode == 0) {
            sbuf.append(uptime);
            sbuf.append("\t");
            sbuf.append(0);
            sbuf.append("\t");
            sbuf.append(0);
            sbuf.append("\r\n");
        } else {
            sbuf.append(uptime);
            sbuf.append("\r\n");
        }

        return sbuf.toString();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMode() {
        return mode;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 事件类型
        dest.writeInt(this.type);
        // 消息来源
        dest.writeInt(source);
        // 事件时间
        dest.writeLong(this.timestamp);
        // 网络类型
        dest.writeInt(this.networkType);
        // 提交时间
        dest.writeLong(this.uptime);
        // Mode sits between uptime and category here and CREATOR reads it at the same place;
        // changing the order on one side only would misread every later field.
        dest.writeInt(this.mode);
        // 分类
        dest.writeString(this.category);
        // 标识
        dest.writeString(this.action);

        // 附属数据，为null时写入长度-1
        if (payload == null) {
            // The -1 marker lets CREATOR tell a null payload from an empty one; for a non-null
            // payload the length comes first so the reader can allocate the exact array size
            // readByteArray needs.
            dest.writeInt(-1);
        } else {
            dest.writeInt(payload.length);
            dest.writeByteArray(payload);
        }
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(initialized ? 1 : 0);

        Bundle bundle = new Bundle();
        // The public constructor's type bound already makes params Serializable; when params is
        // null an empty Bundle is written and CREATOR reads null params.
        if (params instanceof Serializable) {
            bundle.putSerializable("param", (Serializable) params);
        }
        dest.writeBundle(bundle);
    }


    /**
     * Reads the fields back in exactly writeToParcel's order; nothing is recomputed, so the times
     * and network code stay those of the original event, and the reporter stays null.
     */
    public static final Creator<CsccEntity> CREATOR = new Creator<CsccEntity>() {

        @Override
        public CsccEntity createFromParcel(Parcel source) {
            CsccEntity csccEntity = new CsccEntity();
            csccEntity.type = source.readInt();
            csccEntity.source = source.readInt();
            csccEntity.timestamp = source.readLong();
            csccEntity.networkType = source.readInt();
            csccEntity.uptime = source.readLong();
            csccEntity.mode = source.readInt();
            csccEntity.category = source.readString();
            csccEntity.action = source.readString();

            // The -1 written for a null payload leaves payload null, while a length of zero gives
            // an empty array.
            int len = source.readInt();
            if (len >= 0) {
                csccEntity.payload = new byte[len];
                source.readByteArray(csccEntity.payload);
            }

            csccEntity.enabled = source.readInt() == 1;
            csccEntity.initialized = source.readInt() == 1;

            Bundle bundle = source.readBundle();
            csccEntity.params = (Map<String, Object>) bundle.getSerializable("param");

            return csccEntity;
        }

        @Override
        public CsccEntity[] newArray(int size) {
            return new CsccEntity[size];
        }
    };

    @Override
    public String toString() {
        // Only the params map is printed.
        return "CsccEntity{" +
                ", mParams=" + params +
                '}';
    }
}
