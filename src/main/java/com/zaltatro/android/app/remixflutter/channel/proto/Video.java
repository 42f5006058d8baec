package com.zaltatro.android.app.remixflutter.channel.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.zaltatro.android.app.remixflutter.channel.proto.base.Base;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The video upload messages of the Flutter channels: the list of the user's uploads and how far
 * each one got.
 */
public final class Video {

    private Video() {
    }

    /** One upload: its file, its progress (0..1) and its state. */
    public static final class FileUploadEntity extends ProtoMessage {
        /** The state of an upload. */
        public enum UploadStatus {
            uploading(0), error(1);

            private final int number;

            UploadStatus(int number) {
                this.number = number;
            }

            public int getNumber() {
                return number;
            }

            static UploadStatus forNumber(int number) {
                return number == 1 ? error : uploading;
            }
        }

        private UploadStatus uploadState = UploadStatus.values()[0];
        private double progress;
        private String fileName = "";

        public UploadStatus getUploadState() {
            return uploadState;
        }

        public double getProgress() {
            return progress;
        }

        public String getFileName() {
            return fileName;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static FileUploadEntity parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new FileUploadEntity(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeInt(out, 1, uploadState.getNumber());
            writeDouble(out, 2, progress);
            writeString(out, 3, fileName);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: uploadState = UploadStatus.forNumber((int) in.readInt64()); return true;
                case 2: progress = in.readDouble(); return true;
                case 3: fileName = in.readString(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final FileUploadEntity message = new FileUploadEntity();

            public Builder setUploadState(UploadStatus value) {
                message.uploadState = requireValue(value, "uploadState");
                return this;
            }

            public Builder setProgress(double value) {
                message.progress = value;
                return this;
            }

            public Builder setFileName(String value) {
                message.fileName = requireValue(value, "fileName");
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public FileUploadEntity build() {
                return message.copy();
            }
        }
    }

    /** Asks for the user's uploads. */
    public static final class VideoUploadListRequest extends ProtoMessage {
        private Base.RequestBase base;

        public Base.RequestBase getBase() {
            return base == null ? new Base.RequestBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static VideoUploadListRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new VideoUploadListRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.RequestBase()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final VideoUploadListRequest message = new VideoUploadListRequest();

            public Builder setBase(Base.RequestBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.RequestBase.Builder value) {
                message.base = value.build();
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public VideoUploadListRequest build() {
                return message.copy();
            }
        }
    }

    /** The user's uploads. */
    public static final class VideoUploadListResponse extends ProtoMessage {
        private Base.ResponseBase base;
        private List<FileUploadEntity> list = new ArrayList<>();

        public Base.ResponseBase getBase() {
            return base == null ? new Base.ResponseBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public List<FileUploadEntity> getListList() {
            return Collections.unmodifiableList(list);
        }

        public int getListCount() {
            return list.size();
        }

        public FileUploadEntity getList(int index) {
            return list.get(index);
        }

        @Override
        protected void copyLists() {
            list = copyOf(list);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static VideoUploadListResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new VideoUploadListResponse(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeMessages(out, 2, list);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.ResponseBase()); return true;
                case 2: list.add(readMessage(in, new FileUploadEntity())); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final VideoUploadListResponse message = new VideoUploadListResponse();

            public Builder setBase(Base.ResponseBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.ResponseBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder addList(FileUploadEntity value) {
                message.list.add(requireValue(value, "list"));
                return this;
            }

            public Builder addAllList(Iterable<? extends FileUploadEntity> values) {
                for (FileUploadEntity value : values) {
                    addList(value);
                }
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public VideoUploadListResponse build() {
                return message.copy();
            }
        }
    }
}
