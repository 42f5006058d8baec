package com.zaltatro.android.app.remixflutter.channel.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of the messages that the Flutter channels exchange as protobuf bytes (Base, Music,
 * Message): each message writes its fields in the protobuf wire format (writeFields) and reads them
 * back by field number (readField), leaving out fields at their default values as proto3 does.
 * Messages are built with their builders, which hand out copies, so a built message never changes.
 */
public abstract class ProtoMessage implements com.google.protobuf.MessageLite, Cloneable {

    /** Writes the fields that are not at their default value. */
    protected abstract void writeFields(CodedOutputStream out) throws IOException;

    /** Reads the field of the tag; false for a field the message doesn't know (it is skipped). */
    protected abstract boolean readField(CodedInputStream in, int tag) throws IOException;

    /** Makes the lists of a copy its own, so a copy never shares a list with the message it was made of. */
    protected void copyLists() {
    }

    @SuppressWarnings("unchecked")
    protected <T extends ProtoMessage> T copy() {
        try {
            T copy = (T) clone();
            copy.copyLists();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads the message's fields from data into message, and gives the message back. */
    protected static <T extends ProtoMessage> T mergeFrom(T message, byte[] data) throws InvalidProtocolBufferException {
        try {
            CodedInputStream in = CodedInputStream.newInstance(data == null ? new byte[0] : data);
            while (true) {
                int tag = in.readTag();
                if (tag == 0) {
                    return message;
                }
                if (!message.readField(in, tag)) {
                    in.skipField(tag);
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e);
        }
    }

    /** Reads a nested message of the field that in stands at. */
    protected static <T extends ProtoMessage> T readMessage(CodedInputStream in, T message) throws IOException {
        return mergeFrom(message, in.readBytes().toByteArray());
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeFields(output);
    }

    @Override
    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            writeFields(out);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("writing to a byte array failed", e);
        }
    }

    @Override
    public int getSerializedSize() {
        return toByteArray().length;
    }

    @Override
    public ByteString toByteString() {
        return ByteString.copyFrom(toByteArray());
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        output.write(toByteArray());
    }

    @Override
    public void writeDelimitedTo(OutputStream output) throws IOException {
        byte[] bytes = toByteArray();
        CodedOutputStream out = CodedOutputStream.newInstance(output);
        out.writeUInt32NoTag(bytes.length);
        out.writeRawBytes(bytes);
        out.flush();
    }

    /** These messages are made with their own builders and parseFrom, not with protobuf's. */
    @Override
    public Parser<? extends MessageLite> getParserForType() {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is read with parseFrom");
    }

    @Override
    public MessageLite.Builder newBuilderForType() {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is built with newBuilder");
    }

    @Override
    public MessageLite.Builder toBuilder() {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is built with newBuilder");
    }

    @Override
    public MessageLite getDefaultInstanceForType() {
        try {
            return getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    // ---- writing fields (a default value is left out)

    protected static void writeInt(CodedOutputStream out, int field, long value) throws IOException {
        if (value != 0) {
            out.writeInt64(field, value);
        }
    }

    protected static void writeBool(CodedOutputStream out, int field, boolean value) throws IOException {
        if (value) {
            out.writeBool(field, true);
        }
    }

    protected static void writeDouble(CodedOutputStream out, int field, double value) throws IOException {
        if (value != 0) {
            out.writeDouble(field, value);
        }
    }

    protected static void writeString(CodedOutputStream out, int field, String value) throws IOException {
        if (value != null && !value.isEmpty()) {
            out.writeString(field, value);
        }
    }

    protected static void writeMessage(CodedOutputStream out, int field, ProtoMessage value) throws IOException {
        if (value != null) {
            out.writeByteArray(field, value.toByteArray());
        }
    }

    protected static void writeMessages(CodedOutputStream out, int field, List<? extends ProtoMessage> values) throws IOException {
        for (ProtoMessage value : values) {
            out.writeByteArray(field, value.toByteArray());
        }
    }

    /** The field number of a tag. */
    protected static int fieldOf(int tag) {
        return tag >>> 3;
    }

    /** Protobuf setters take no null. */
    protected static <T> T requireValue(T value, String field) {
        if (value == null) {
            throw new NullPointerException(field);
        }
        return value;
    }

    protected static <T> List<T> copyOf(List<T> list) {
        return new ArrayList<>(list);
    }
}
