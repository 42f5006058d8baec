package com.zaltatro.android.app.remixflutter.channel.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Any;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * The events that the app sends to Flutter over its event channels: a file upload's start,
 * progress and end (UploadFileEvent), and the common events (CommonEvent), whose event is any
 * message packed in an Any, such as a click on a pushed message (PushMessageClickEvent).
 */
public final class Events {

    private Events() {
    }

    /** An upload started. */
    public static final class UploadStartEvent extends ProtoMessage {

        public static Builder newBuilder() {
            return new Builder();
        }

        public static UploadStartEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new UploadStartEvent(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                default: return false;
            }
        }

        public static final class Builder {
            private final UploadStartEvent message = new UploadStartEvent();

            public UploadStartEvent build() {
                return message.copy();
            }
        }
    }

    /** An upload's progress (0..1) and speed (KB/s). */
    public static final class UploadingEvent extends ProtoMessage {
        private double progress;
        private int speed;

        public double getProgress() {
            return progress;
        }

        public int getSpeed() {
            return speed;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static UploadingEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new UploadingEvent(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeDouble(out, 1, progress);
            writeInt(out, 2, speed);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: progress = in.readDouble(); return true;
                case 2: speed = (int) in.readInt64(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final UploadingEvent message = new UploadingEvent();

            public Builder setProgress(double value) {
                message.progress = value;
                return this;
            }

            public Builder setSpeed(int value) {
                message.speed = value;
                return this;
            }

            public UploadingEvent build() {
                return message.copy();
            }
        }
    }

    /** An upload ended, successfully or not. */
    public static final class UploadEndEvent extends ProtoMessage {
        private boolean success;

        public boolean getSuccess() {
            return success;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static UploadEndEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new UploadEndEvent(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeBool(out, 1, success);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: success = in.readBool(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final UploadEndEvent message = new UploadEndEvent();

            public Builder setSuccess(boolean value) {
                message.success = value;
                return this;
            }

            public UploadEndEvent build() {
                return message.copy();
            }
        }
    }

    /** An event of the upload of one file: its start, progress or end. */
    public static final class UploadFileEvent extends ProtoMessage {
        private UploadStartEvent uploadStartEvent;
        private UploadingEvent uploadingEvent;
        private UploadEndEvent uploadEndEvent;
        private String fileName = "";
        private String filePath = "";

        public UploadStartEvent getUploadStartEvent() {
            return uploadStartEvent == null ? new UploadStartEvent() : uploadStartEvent;
        }

        public boolean hasUploadStartEvent() {
            return uploadStartEvent != null;
        }

        public UploadingEvent getUploadingEvent() {
            return uploadingEvent == null ? new UploadingEvent() : uploadingEvent;
        }

        public boolean hasUploadingEvent() {
            return uploadingEvent != null;
        }

        public UploadEndEvent getUploadEndEvent() {
            return uploadEndEvent == null ? new UploadEndEvent() : uploadEndEvent;
        }

        public boolean hasUploadEndEvent() {
            return uploadEndEvent != null;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static UploadFileEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new UploadFileEvent(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, uploadStartEvent);
            writeMessage(out, 2, uploadingEvent);
            writeMessage(out, 3, uploadEndEvent);
            writeString(out, 4, fileName);
            writeString(out, 5, filePath);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: uploadStartEvent = readMessage(in, new UploadStartEvent()); return true;
                case 2: uploadingEvent = readMessage(in, new UploadingEvent()); return true;
                case 3: uploadEndEvent = readMessage(in, new UploadEndEvent()); return true;
                case 4: fileName = in.readString(); return true;
                case 5: filePath = in.readString(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final UploadFileEvent message = new UploadFileEvent();

            public Builder setUploadStartEvent(UploadStartEvent value) {
                message.uploadStartEvent = requireValue(value, "uploadStartEvent");
                return this;
            }

            public Builder setUploadStartEvent(UploadStartEvent.Builder value) {
                message.uploadStartEvent = value.build();
                return this;
            }

            public Builder setUploadingEvent(UploadingEvent value) {
                message.uploadingEvent = requireValue(value, "uploadingEvent");
                return this;
            }

            public Builder setUploadingEvent(UploadingEvent.Builder value) {
                message.uploadingEvent = value.build();
                return this;
            }

            public Builder setUploadEndEvent(UploadEndEvent value) {
                message.uploadEndEvent = requireValue(value, "uploadEndEvent");
                return this;
            }

            public Builder setUploadEndEvent(UploadEndEvent.Builder value) {
                message.uploadEndEvent = value.build();
                return this;
            }

            public Builder setFileName(String value) {
                message.fileName = requireValue(value, "fileName");
                return this;
            }

            public Builder setFilePath(String value) {
                message.filePath = requireValue(value, "filePath");
                return this;
            }

            public UploadFileEvent build() {
                return message.copy();
            }
        }
    }

    /** The user tapped the notification of a pushed message. */
    public static final class PushMessageClickEvent extends ProtoMessage {
        private Message.MessageInfo message;

        public Message.MessageInfo getMessage() {
            return message == null ? new Message.MessageInfo() : message;
        }

        public boolean hasMessage() {
            return message != null;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static PushMessageClickEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new PushMessageClickEvent(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, message);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: message = readMessage(in, new Message.MessageInfo()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final PushMessageClickEvent message = new PushMessageClickEvent();

            public Builder setMessage(Message.MessageInfo value) {
                message.message = requireValue(value, "message");
                return this;
            }

            public Builder setMessage(Message.MessageInfo.Builder value) {
                message.message = value.build();
                return this;
            }

            public PushMessageClickEvent build() {
                return message.copy();
            }
        }
    }

    /** An event of the common channel; event is the event's own message, packed. */
    public static final class CommonEvent extends ProtoMessage {
        private Any event;

        public Any getEvent() {
            return event == null ? Any.getDefaultInstance() : event;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static CommonEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new CommonEvent(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            if (event != null) {
                out.writeByteArray(1, event.toByteArray());
            }
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: event = Any.parseFrom(in.readBytes()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final CommonEvent message = new CommonEvent();

            public Builder setEvent(Any value) {
                message.event = requireValue(value, "event");
                return this;
            }

            public CommonEvent build() {
                return message.copy();
            }
        }
    }
}
