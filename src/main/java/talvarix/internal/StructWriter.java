package talvarix.internal;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Writes fields in the JCE format: a head of tag and type (one byte for tags below 15, else two),
 * then the value. Whole numbers take the fewest bytes that hold them; zero takes none.
 */
@SdkMark(code = 58)
public class StructWriter {
    static final int BYTE = 0, SHORT = 1, INT = 2, LONG = 3, FLOAT = 4, DOUBLE = 5, STRING1 = 6,
            STRING4 = 7, MAP = 8, LIST = 9, STRUCT_BEGIN = 10, STRUCT_END = 11, ZERO = 12, SIMPLE_LIST = 13;

    static {
        SdkLoadIndicator_58.trigger();
    }

    private final ByteArrayOutputStream out;

    public StructWriter() {
        this.out = new ByteArrayOutputStream(128);
    }

    StructWriter(StructWriter shared) {
        this.out = shared.out;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    void writeHead(int type, int tag) {
        if (tag < 15) {
            out.write((tag << 4) | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag & 0xFF);
        }
    }

    private void raw(long value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (value >>> (i * 8)) & 0xFF);
        }
    }

    public void writeByte(byte value, int tag) {
        if (value == 0) {
            writeHead(ZERO, tag);
        } else {
            writeHead(BYTE, tag);
            out.write(value);
        }
    }

    public void writeBoolean(boolean value, int tag) {
        writeByte((byte) (value ? 1 : 0), tag);
    }

    public void writeShort(short value, int tag) {
        if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
            writeByte((byte) value, tag);
        } else {
            writeHead(SHORT, tag);
            raw(value, 2);
        }
    }

    public void writeInt(int value, int tag) {
        if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
            writeShort((short) value, tag);
        } else {
            writeHead(INT, tag);
            raw(value, 4);
        }
    }

    public void writeLong(long value, int tag) {
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            writeInt((int) value, tag);
        } else {
            writeHead(LONG, tag);
            raw(value, 8);
        }
    }

    public void writeFloat(float value, int tag) {
        writeHead(FLOAT, tag);
        raw(Float.floatToIntBits(value), 4);
    }

    public void writeDouble(double value, int tag) {
        writeHead(DOUBLE, tag);
        raw(Double.doubleToLongBits(value), 8);
    }

    public void writeString(String value, int tag) {
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 255) {
            writeHead(STRING4, tag);
            raw(bytes.length, 4);
        } else {
            writeHead(STRING1, tag);
            out.write(bytes.length);
        }
        out.write(bytes, 0, bytes.length);
    }

    public void writeBytes(byte[] value, int tag) {
        writeHead(SIMPLE_LIST, tag);
        writeHead(BYTE, 0);
        writeInt(value.length, 0);
        out.write(value, 0, value.length);
    }

    public void writeCollection(Collection<?> value, int tag) {
        writeHead(LIST, tag);
        writeInt(value == null ? 0 : value.size(), 0);
        if (value != null) {
            for (Object item : value) {
                write(item, 0);
            }
        }
    }

    public void writeMap(Map<?, ?> value, int tag) {
        writeHead(MAP, tag);
        writeInt(value == null ? 0 : value.size(), 0);
        if (value != null) {
            for (Map.Entry<?, ?> e : value.entrySet()) {
                write(e.getKey(), 0);
                write(e.getValue(), 1);
            }
        }
    }

    public void writeStruct(ProtoMessage value, int tag) {
        writeHead(STRUCT_BEGIN, tag);
        value.writeTo(this);
        writeHead(STRUCT_END, 0);
    }

    /** Writes a value of any type the protocol knows. */
    public void write(Object value, int tag) {
        if (value instanceof Byte) writeByte((Byte) value, tag);
        else if (value instanceof Boolean) writeBoolean((Boolean) value, tag);
        else if (value instanceof Short) writeShort((Short) value, tag);
        else if (value instanceof Integer) writeInt((Integer) value, tag);
        else if (value instanceof Long) writeLong((Long) value, tag);
        else if (value instanceof Float) writeFloat((Float) value, tag);
        else if (value instanceof Double) writeDouble((Double) value, tag);
        else if (value instanceof String) writeString((String) value, tag);
        else if (value instanceof byte[]) writeBytes((byte[]) value, tag);
        else if (value instanceof Map) writeMap((Map<?, ?>) value, tag);
        else if (value instanceof List || value instanceof Collection) writeCollection((Collection<?>) value, tag);
        else if (value instanceof ProtoMessage) writeStruct((ProtoMessage) value, tag);
        else throw new IllegalArgumentException("cannot write " + (value == null ? "null" : value.getClass().getName()));
    }
}
