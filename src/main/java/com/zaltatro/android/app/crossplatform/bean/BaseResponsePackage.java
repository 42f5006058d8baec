package com.zaltatro.android.app.crossplatform.bean;

/**
 * The answer to a packet: the sequence number of the request it answers (request_id) and whether
 * the request was carried out (status 1) or not (0).
 */
public class BaseResponsePackage extends AbsPackage {
    protected int request_id;
    protected int status;

    public int getRequest_id() {
        return request_id;
    }

    public int getStatus() {
        return status;
    }

    public static class Builder {
        private final BaseResponsePackage responsePackage = new BaseResponsePackage();

        public Builder setType(String type) {
            responsePackage.type = type;
            return this;
        }

        public Builder setCmd(int cmd) {
            responsePackage.cmd = cmd;
            return this;
        }

        public Builder setRequestId(int requestId) {
            responsePackage.request_id = requestId;
            return this;
        }

        public Builder setStatus(int status) {
            responsePackage.status = status;
            return this;
        }

        public BaseResponsePackage build() {
            return responsePackage;
        }
    }
}
