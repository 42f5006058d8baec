package com.zaltatro.common.useraccount.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone sign-in with what the security check adds: the token of a passed check or of the picked
 * account (sent as the sign-in's security token) and, when the sign-in registers a new account, its
 * profile.
 */
public class SecurityParam extends MobileLoginInfo {
    private RegisterParam registerParam;

    public String getToken() {
        return getSecurityToken();
    }

    public void setToken(String token) {
        setSecurityToken(token);
    }

    public RegisterParam getRegisterParam() {
        return registerParam;
    }

    public void setRegisterParam(RegisterParam registerParam) {
        this.registerParam = registerParam;
    }

    /** What the carrier's number check hands on to the sign-in: its access id, carried between screens. */
    public static class TeleSecurityParam implements Parcelable {
        public String accessId;

        public TeleSecurityParam(String accessId) {
            this.accessId = accessId;
        }

        protected TeleSecurityParam(Parcel in) {
            accessId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(accessId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TeleSecurityParam> CREATOR = new Creator<TeleSecurityParam>() {
            @Override
            public TeleSecurityParam createFromParcel(Parcel in) {
                return new TeleSecurityParam(in);
            }

            @Override
            public TeleSecurityParam[] newArray(int size) {
                return new TeleSecurityParam[size];
            }
        };
    }
}
