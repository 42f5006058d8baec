package com.zaltatro.android.app.miniapp.main.process.contact.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game's token for the player (read by Gson), handed to the game with the player's account (in
 * a bundle across processes, hence Parcelable).
 */
public class GameTokenEntity implements Parcelable {
    private int status;
    private int errcode;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public GameTokenEntity() {
    }

    private GameTokenEntity(Parcel in) {
        status = in.readInt();
        errcode = in.readInt();
        if (in.readInt() == 1) {
            data = new DataBean();
            data.token = in.readString();
            data.expire_time = in.readLong();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(errcode);
        dest.writeInt(data == null ? 0 : 1);
        if (data != null) {
            dest.writeString(data.token);
            dest.writeLong(data.expire_time);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameTokenEntity> CREATOR = new Creator<GameTokenEntity>() {
        @Override
        public GameTokenEntity createFromParcel(Parcel in) {
            return new GameTokenEntity(in);
        }

        @Override
        public GameTokenEntity[] newArray(int size) {
            return new GameTokenEntity[size];
        }
    };

    public static class DataBean {
        private String token;
        private long expire_time;

        public String getToken() {
            return token;
        }

        public long getExpire_time() {
            return expire_time;
        }
    }
}
