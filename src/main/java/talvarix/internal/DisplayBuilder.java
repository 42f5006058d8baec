package talvarix.internal;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Writes a message's fields as text: "name: value" lines indented by level (display), or the
 * values alone joined by "|" (displaySimple). Nested messages are written one level deeper.
 */
@SdkMark(code = 58)
public class DisplayBuilder {
    static {
        SdkLoadIndicator_58.trigger();
    }

    private final StringBuilder sb;
    private final int level;

    public DisplayBuilder(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private static String text(Object value) {
        if (value instanceof byte[]) {
            return Arrays.toString((byte[]) value);
        }
        return String.valueOf(value);
    }

    private DisplayBuilder field(Object value, String name) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (name != null) {
            sb.append(name).append(": ");
        }
        if (value instanceof ProtoMessage) {
            sb.append("{\n");
            ((ProtoMessage) value).display(sb, level + 1);
            for (int i = 0; i < level; i++) {
                sb.append('\t');
            }
            sb.append("}\n");
        } else if (value instanceof Collection || value instanceof Map) {
            Object items = value instanceof Map ? ((Map<?, ?>) value).entrySet() : value;
            sb.append(((Collection<?>) items).size()).append(", [\n");
            for (Object item : (Collection<?>) items) {
                new DisplayBuilder(sb, level + 1).field(item, null);
            }
            for (int i = 0; i < level; i++) {
                sb.append('\t');
            }
            sb.append("]\n");
        } else {
            sb.append(text(value)).append('\n');
        }
        return this;
    }

    private DisplayBuilder simple(Object value, boolean last) {
        if (value instanceof ProtoMessage) {
            sb.append('{');
            ((ProtoMessage) value).displaySimple(sb, level + 1);
            sb.append('}');
        } else {
            sb.append(text(value));
        }
        if (!last) {
            sb.append('|');
        }
        return this;
    }

    public DisplayBuilder append(Object value, String name) {
        return field(value, name);
    }

    public DisplayBuilder appendBoolean(Object value, String name) {
        return field(value, name);
    }

    public DisplayBuilder appendBytes(Object value, String name) {
        return field(value, name);
    }

    public DisplayBuilder appendInt(Object value, String name) {
        return field(value, name);
    }

    public DisplayBuilder appendList(Object value, String name) {
        return field(value, name);
    }

    public DisplayBuilder appendLong(Object value, String name) {
        return field(value, name);
    }

    public DisplayBuilder appendString(Object value, String name) {
        return field(value, name);
    }

    public DisplayBuilder displayBytes(Object value, String name) {
        return field(value, name);
    }

    public DisplayBuilder displayCollection(Object value, String name) {
        return field(value, name);
    }

    public DisplayBuilder displayInt(Object value, String name) {
        return field(value, name);
    }

    public DisplayBuilder displayLong(Object value, String name) {
        return field(value, name);
    }

    public DisplayBuilder displayString(Object value, String name) {
        return field(value, name);
    }

    public DisplayBuilder append(Object value, boolean last) {
        return simple(value, last);
    }

    public DisplayBuilder appendBooleanSimple(Object value, boolean last) {
        return simple(value, last);
    }

    public DisplayBuilder appendBytesValue(Object value, boolean last) {
        return simple(value, last);
    }

    public DisplayBuilder appendIntSimple(Object value, boolean last) {
        return simple(value, last);
    }

    public DisplayBuilder appendIntValue(Object value, boolean last) {
        return simple(value, last);
    }

    public DisplayBuilder appendListSimple(Object value, boolean last) {
        return simple(value, last);
    }

    public DisplayBuilder appendLongSimple(Object value, boolean last) {
        return simple(value, last);
    }

    public DisplayBuilder appendSimple(Object value, boolean last) {
        return simple(value, last);
    }

    public DisplayBuilder appendStringSimple(Object value, boolean last) {
        return simple(value, last);
    }

    public DisplayBuilder displaySimpleBytes(Object value, boolean last) {
        return simple(value, last);
    }

    public DisplayBuilder displaySimpleCollection(Object value, boolean last) {
        return simple(value, last);
    }

    public DisplayBuilder displaySimpleInt(Object value, boolean last) {
        return simple(value, last);
    }

    public DisplayBuilder displaySimpleLong(Object value, boolean last) {
        return simple(value, last);
    }

    public DisplayBuilder displaySimpleString(Object value, boolean last) {
        return simple(value, last);
    }
}
