package talvarix.internal;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Reads fields that StructWriter wrote. Each read looks for its tag from the current place on
 * (fields are in tag order), skipping fields it does not ask for. A missing optional field gives
 * the default passed in (null for strings, bytes and structs); a missing required one throws.
 */
@SdkMark(code = 58)
public class ProtoReader {
    static {
        SdkLoadIndicator_58.trigger();
    }

    private final ByteBuffer buf;
    private int headType;
    private int headTag;

    public ProtoReader(byte[] data) {
        this.buf = ByteBuffer.wrap(data);
    }

    ProtoReader(ProtoReader shared) {
        this.buf = shared.buf;
    }

    private int readHead() {
        int b = buf.get() & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        if (headTag == 15) {
            headTag = buf.get() & 0xFF;
            return 2;
        }
        return 1;
    }

    /** Moves to the field with tag; false (and nothing read) when this struct has none. */
    private boolean skipToTag(int tag) {
        while (buf.hasRemaining()) {
            int start = buf.position();
            readHead();
            if (headType == StructWriter.STRUCT_END || headTag > tag) {
                buf.position(start);
                return false;
            }
            if (headTag == tag) {
                return true;
            }
            skipField(headType);
        }
        return false;
    }

    private boolean find(int tag, boolean required) {
        if (skipToTag(tag)) {
            return true;
        }
        if (required) {
            throw new IllegalStateException("required field " + tag + " is missing");
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case StructWriter.BYTE: skip(1); break;
            case StructWriter.SHORT: skip(2); break;
            case StructWriter.INT: case StructWriter.FLOAT: skip(4); break;
            case StructWriter.LONG: case StructWriter.DOUBLE: skip(8); break;
            case StructWriter.STRING1: skip(buf.get() & 0xFF); break;
            case StructWriter.STRING4: skip(buf.getInt()); break;
            case StructWriter.MAP: {
                int n = readInt(0, 0, true);
                for (int i = 0; i < n * 2; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case StructWriter.LIST: {
                int n = readInt(0, 0, true);
                for (int i = 0; i < n; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case StructWriter.SIMPLE_LIST: {
                readHead();
                skip(readInt(0, 0, true));
                break;
            }
            case StructWriter.STRUCT_BEGIN: skipToStructEnd(); break;
            case StructWriter.ZERO: case StructWriter.STRUCT_END: break;
            default: throw new IllegalStateException("unknown type " + type);
        }
    }

    private void skip(int n) {
        buf.position(buf.position() + n);
    }

    private void skipToStructEnd() {
        while (true) {
            readHead();
            if (headType == StructWriter.STRUCT_END) {
                return;
            }
            skipField(headType);
        }
    }

    private long number() {
        switch (headType) {
            case StructWriter.ZERO: return 0;
            case StructWriter.BYTE: return buf.get();
            case StructWriter.SHORT: return buf.getShort();
            case StructWriter.INT: return buf.getInt();
            case StructWriter.LONG: return buf.getLong();
            default: throw new IllegalStateException("type " + headType + " is no whole number");
        }
    }

    public byte readByte(byte def, int tag, boolean required) {
        return find(tag, required) ? (byte) number() : def;
    }

    public boolean readBoolean(int tag, boolean required) {
        return find(tag, required) && number() != 0;
    }

    public short readShort(short def, int tag, boolean required) {
        return find(tag, required) ? (short) number() : def;
    }

    public int readInt(int def, int tag, boolean required) {
        return find(tag, required) ? (int) number() : def;
    }

    public long readLong(long def, int tag, boolean required) {
        return find(tag, required) ? number() : def;
    }

    public float readFloat(float def, int tag, boolean required) {
        if (!find(tag, required)) return def;
        return headType == StructWriter.ZERO ? 0f : Float.intBitsToFloat(buf.getInt());
    }

    public double readDouble(double def, int tag, boolean required) {
        if (!find(tag, required)) return def;
        if (headType == StructWriter.ZERO) return 0d;
        return headType == StructWriter.FLOAT ? Float.intBitsToFloat(buf.getInt()) : Double.longBitsToDouble(buf.getLong());
    }

    public String readString(int tag, boolean required) {
        if (!find(tag, required)) return null;
        int len = headType == StructWriter.STRING4 ? buf.getInt() : buf.get() & 0xFF;
        byte[] bytes = new byte[len];
        buf.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public byte[] readBytes(int tag, boolean required) {
        if (!find(tag, required)) return null;
        if (headType == StructWriter.SIMPLE_LIST) {
            readHead();
            byte[] bytes = new byte[readInt(0, 0, true)];
            buf.get(bytes);
            return bytes;
        }
        int n = readInt(0, 0, true);
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            bytes[i] = readByte((byte) 0, 0, true);
        }
        return bytes;
    }

    /** The bytes at tag (readBytes under the name some messages use). */
    public Object readObject(int tag, boolean required) {
        return readBytes(tag, required);
    }

    public ProtoMessage readStruct(ProtoMessage prototype, int tag, boolean required) {
        if (!find(tag, required)) return null;
        ProtoMessage message = newMessage(prototype);
        message.readFrom(this);
        skipToStructEnd();
        return message;
    }

    static ProtoMessage newMessage(ProtoMessage prototype) {
        ProtoMessage message = prototype.newInit();
        if (message != null) {
            return message;
        }
        try {
            return prototype.getClass().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + prototype.getClass().getName(), e);
        }
    }

    /** Reads a value of the kind of def (a number, string, bytes, list, map or struct). */
    public Object read(Object def, int tag, boolean required) {
        if (def instanceof Byte) return readByte((Byte) def, tag, required);
        if (def instanceof Boolean) return find(tag, required) ? number() != 0 : def;
        if (def instanceof Short) return readShort((Short) def, tag, required);
        if (def instanceof Integer) return readInt((Integer) def, tag, required);
        if (def instanceof Long) return readLong((Long) def, tag, required);
        if (def instanceof Float) return readFloat((Float) def, tag, required);
        if (def instanceof Double) return readDouble((Double) def, tag, required);
        if (def instanceof String) return readString(tag, required);
        if (def instanceof byte[]) return readBytes(tag, required);
        if (def instanceof Map) return readMap((Map<?, ?>) def, tag, required);
        if (def instanceof Collection) return readList((Collection<?>) def, tag, required);
        if (def instanceof ProtoMessage) return readStruct((ProtoMessage) def, tag, required);
        throw new IllegalArgumentException("cannot read " + (def == null ? "null" : def.getClass().getName()));
    }

    public Object readValue(Object def, int tag, boolean required) {
        return read(def, tag, required);
    }

    public Object readContainer(Object def, int tag, boolean required) {
        return read(def, tag, required);
    }

    public Object readCollection(Object def, int tag, boolean required) {
        return read(def, tag, required);
    }

    public Object readObject(Object def, int tag, boolean required) {
        return read(def, tag, required);
    }

    /** The entries' kinds come from def's first entry. */
    private Map<Object, Object> readMap(Map<?, ?> def, int tag, boolean required) {
        if (!find(tag, required)) return null;
        Iterator<? extends Map.Entry<?, ?>> it = def.entrySet().iterator();
        if (!it.hasNext()) throw new IllegalArgumentException("map prototype is empty");
        Map.Entry<?, ?> proto = it.next();
        int n = readInt(0, 0, true);
        Map<Object, Object> map = new HashMap<>();
        for (int i = 0; i < n; i++) {
            Object key = read(proto.getKey(), 0, true);
            map.put(key, read(proto.getValue(), 1, true));
        }
        return map;
    }

    /** The items' kind comes from def's first item. */
    private ArrayList<Object> readList(Collection<?> def, int tag, boolean required) {
        if (!find(tag, required)) return null;
        Iterator<?> it = def.iterator();
        if (!it.hasNext()) throw new IllegalArgumentException("list prototype is empty");
        Object proto = it.next();
        int n = readInt(0, 0, true);
        ArrayList<Object> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(read(proto, 0, true));
        }
        return list;
    }
}
