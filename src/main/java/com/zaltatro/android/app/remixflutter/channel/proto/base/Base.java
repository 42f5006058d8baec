package com.zaltatro.android.app.remixflutter.channel.proto.base;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.zaltatro.android.app.remixflutter.channel.proto.ProtoMessage;

import java.io.IOException;

/**
 * The messages that every Flutter channel call shares: the base of a request (which page sent it)
 * and of a response (its status, error code and message), and the simple request and response that
 * carry nothing else.
 */
public final class Base {

    private Base() {
    }

    /** The base of a request: uniqueId names the Flutter page (its route) that sent it. */
    public static final class RequestBase extends ProtoMessage {
        private String uniqueId = "";

        public String getUniqueId() {
            return uniqueId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static RequestBase parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new RequestBase(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeString(out, 1, uniqueId);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            if (fieldOf(tag) == 1) {
                uniqueId = in.readString();
                return true;
            }
            return false;
        }

        public static final class Builder {
            private RequestBase message = new RequestBase();

            public Builder setUniqueId(String value) {
                message.uniqueId = value;
                return this;
            }

            public RequestBase build() {
                return message.copy();
            }
        }
    }

    /** The base of a response: status 1 is success; 0 comes with errorCode and errorMsg. */
    public static final class ResponseBase extends ProtoMessage {
        private int status;
        private int errorCode;
        private String errorMsg = "";

        public int getStatus() {
            return status;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static ResponseBase parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new ResponseBase(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeInt(out, 1, status);
            writeInt(out, 2, errorCode);
            writeString(out, 3, errorMsg);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1:
                    status = (int) in.readInt64();
                    return true;
                case 2:
                    errorCode = (int) in.readInt64();
                    return true;
                case 3:
                    errorMsg = in.readString();
                    return true;
                default:
                    return false;
            }
        }

        public static final class Builder {
            private ResponseBase message = new ResponseBase();

            public Builder setStatus(int value) {
                message.status = value;
                return this;
            }

            public Builder setErrorCode(int value) {
                message.errorCode = value;
                return this;
            }

            public Builder setErrorMsg(String value) {
                message.errorMsg = requireValue(value, "errorMsg");
                return this;
            }

            public ResponseBase build() {
                return message.copy();
            }
        }
    }

    /** A request that carries only its base. */
    public static final class SimpleRequest extends ProtoMessage {
        private RequestBase base;

        public RequestBase getBase() {
            return base == null ? new RequestBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static SimpleRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new SimpleRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            if (fieldOf(tag) == 1) {
                base = readMessage(in, new RequestBase());
                return true;
            }
            return false;
        }

        public static final class Builder {
            private SimpleRequest message = new SimpleRequest();

            public Builder setBase(RequestBase value) {
                message.base = value;
                return this;
            }

            /** Reads the fields of the bytes into the request being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public SimpleRequest build() {
                return message.copy();
            }
        }
    }

    /** A response that carries only its base. */
    public static final class SimpleResponse extends ProtoMessage {
        private ResponseBase base;

        public ResponseBase getBase() {
            return base == null ? new ResponseBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static SimpleResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new SimpleResponse(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            if (fieldOf(tag) == 1) {
                base = readMessage(in, new ResponseBase());
                return true;
            }
            return false;
        }

        public static final class Builder {
            private SimpleResponse message = new SimpleResponse();

            public Builder setBase(ResponseBase value) {
                message.base = value;
                return this;
            }

            public SimpleResponse build() {
                return message.copy();
            }
        }
    }
}
