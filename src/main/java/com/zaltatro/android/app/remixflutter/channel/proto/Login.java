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
 * The account messages of the Flutter channels: logging in by phone code or by account and
 * password (with the accounts of a phone to choose from), unbinding a phone, and the state of the
 * children mode.
 */
public final class Login {

    private Login() {
    }

    /** How the user logged in. */
    public enum LoginWay {
        phoneCode(0);

        private final int number;

        LoginWay(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        static LoginWay forNumber(int number) {
            return phoneCode;
        }
    }

    /** The logged-in user. */
    public static final class MyInfo extends ProtoMessage {
        private long userId;
        private String nickName = "";
        private String desc = "";
        private String birthday = "";
        private String avatarIcon = "";
        private int sex;
        private boolean isNewRegister;
        private LoginWay loginWay = LoginWay.values()[0];

        public long getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getDesc() {
            return desc;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getAvatarIcon() {
            return avatarIcon;
        }

        public int getSex() {
            return sex;
        }

        public boolean getIsNewRegister() {
            return isNewRegister;
        }

        public LoginWay getLoginWay() {
            return loginWay;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static MyInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new MyInfo(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeInt(out, 1, userId);
            writeString(out, 2, nickName);
            writeString(out, 3, desc);
            writeString(out, 4, birthday);
            writeString(out, 5, avatarIcon);
            writeInt(out, 6, sex);
            writeBool(out, 7, isNewRegister);
            writeInt(out, 8, loginWay.getNumber());
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: userId = in.readInt64(); return true;
                case 2: nickName = in.readString(); return true;
                case 3: desc = in.readString(); return true;
                case 4: birthday = in.readString(); return true;
                case 5: avatarIcon = in.readString(); return true;
                case 6: sex = (int) in.readInt64(); return true;
                case 7: isNewRegister = in.readBool(); return true;
                case 8: loginWay = LoginWay.forNumber((int) in.readInt64()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final MyInfo message = new MyInfo();

            public Builder setUserId(long value) {
                message.userId = value;
                return this;
            }

            public Builder setNickName(String value) {
                message.nickName = requireValue(value, "nickName");
                return this;
            }

            public Builder setDesc(String value) {
                message.desc = requireValue(value, "desc");
                return this;
            }

            public Builder setBirthday(String value) {
                message.birthday = requireValue(value, "birthday");
                return this;
            }

            public Builder setAvatarIcon(String value) {
                message.avatarIcon = requireValue(value, "avatarIcon");
                return this;
            }

            public Builder setSex(int value) {
                message.sex = value;
                return this;
            }

            public Builder setIsNewRegister(boolean value) {
                message.isNewRegister = value;
                return this;
            }

            public Builder setLoginWay(LoginWay value) {
                message.loginWay = requireValue(value, "loginWay");
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public MyInfo build() {
                return message.copy();
            }
        }
    }

    /** One of the accounts bound to a phone. */
    public static final class AccountEntity extends ProtoMessage {
        private String avatarIcon = "";
        private long userId;
        private String nickName = "";
        private String userName = "";
        private String duration = "";

        public String getAvatarIcon() {
            return avatarIcon;
        }

        public long getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getUserName() {
            return userName;
        }

        public String getDuration() {
            return duration;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static AccountEntity parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new AccountEntity(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeString(out, 1, avatarIcon);
            writeInt(out, 2, userId);
            writeString(out, 3, nickName);
            writeString(out, 4, userName);
            writeString(out, 5, duration);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: avatarIcon = in.readString(); return true;
                case 2: userId = in.readInt64(); return true;
                case 3: nickName = in.readString(); return true;
                case 4: userName = in.readString(); return true;
                case 5: duration = in.readString(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final AccountEntity message = new AccountEntity();

            public Builder setAvatarIcon(String value) {
                message.avatarIcon = requireValue(value, "avatarIcon");
                return this;
            }

            public Builder setUserId(long value) {
                message.userId = value;
                return this;
            }

            public Builder setNickName(String value) {
                message.nickName = requireValue(value, "nickName");
                return this;
            }

            public Builder setUserName(String value) {
                message.userName = requireValue(value, "userName");
                return this;
            }

            public Builder setDuration(String value) {
                message.duration = requireValue(value, "duration");
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public AccountEntity build() {
                return message.copy();
            }
        }
    }

    /** The answer to a login: the user, or the accounts of the phone to choose from. */
    public static final class PhoneMsgLoginResponse extends ProtoMessage {
        /** The accounts bound to the phone. */
        public static final class AccountList extends ProtoMessage {
            private List<AccountEntity> accountEntities = new ArrayList<>();

            public List<AccountEntity> getAccountEntitiesList() {
                return Collections.unmodifiableList(accountEntities);
            }

            public int getAccountEntitiesCount() {
                return accountEntities.size();
            }

            @Override
            protected void copyLists() {
                accountEntities = copyOf(accountEntities);
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public static AccountList parseFrom(byte[] data) throws InvalidProtocolBufferException {
                return mergeFrom(new AccountList(), data);
            }

            @Override
            protected void writeFields(CodedOutputStream out) throws IOException {
                writeMessages(out, 1, accountEntities);
            }

            @Override
            protected boolean readField(CodedInputStream in, int tag) throws IOException {
                switch (fieldOf(tag)) {
                    case 1: accountEntities.add(readMessage(in, new AccountEntity())); return true;
                    default: return false;
                }
            }

            public static final class Builder {
                private final AccountList message = new AccountList();

                public Builder addAccountEntities(AccountEntity value) {
                    message.accountEntities.add(requireValue(value, "accountEntities"));
                    return this;
                }

                public Builder addAllAccountEntities(Iterable<? extends AccountEntity> values) {
                    for (AccountEntity value : values) {
                        addAccountEntities(value);
                    }
                    return this;
                }

                /** Reads the fields of the bytes into the message being built. */
                public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                    ProtoMessage.mergeFrom(message, data);
                    return this;
                }

                public AccountList build() {
                    return message.copy();
                }
            }
        }

        private Base.ResponseBase base;
        private MyInfo myInfo;
        private PhoneMsgLoginResponse.AccountList accountList;

        public Base.ResponseBase getBase() {
            return base == null ? new Base.ResponseBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public MyInfo getMyInfo() {
            return myInfo == null ? new MyInfo() : myInfo;
        }

        public boolean hasMyInfo() {
            return myInfo != null;
        }

        public PhoneMsgLoginResponse.AccountList getAccountList() {
            return accountList == null ? new PhoneMsgLoginResponse.AccountList() : accountList;
        }

        public boolean hasAccountList() {
            return accountList != null;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static PhoneMsgLoginResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new PhoneMsgLoginResponse(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeMessage(out, 2, myInfo);
            writeMessage(out, 3, accountList);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.ResponseBase()); return true;
                case 2: myInfo = readMessage(in, new MyInfo()); return true;
                case 3: accountList = readMessage(in, new PhoneMsgLoginResponse.AccountList()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final PhoneMsgLoginResponse message = new PhoneMsgLoginResponse();

            public Builder setBase(Base.ResponseBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.ResponseBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder setMyInfo(MyInfo value) {
                message.myInfo = requireValue(value, "myInfo");
                return this;
            }

            public Builder setMyInfo(MyInfo.Builder value) {
                message.myInfo = value.build();
                return this;
            }

            public Builder setAccountList(PhoneMsgLoginResponse.AccountList value) {
                message.accountList = requireValue(value, "accountList");
                return this;
            }

            public Builder setAccountList(PhoneMsgLoginResponse.AccountList.Builder value) {
                message.accountList = value.build();
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public PhoneMsgLoginResponse build() {
                return message.copy();
            }
        }
    }

    /** Logs in with the code sent to a phone. */
    public static final class PhoneMsgLoginRequest extends ProtoMessage {
        private Base.RequestBase base;
        private String userId = "";
        private String phone = "";
        private String vCode = "";

        public Base.RequestBase getBase() {
            return base == null ? new Base.RequestBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public String getUserId() {
            return userId;
        }

        public String getPhone() {
            return phone;
        }

        public String getVCode() {
            return vCode;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static PhoneMsgLoginRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new PhoneMsgLoginRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeString(out, 2, userId);
            writeString(out, 3, phone);
            writeString(out, 4, vCode);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.RequestBase()); return true;
                case 2: userId = in.readString(); return true;
                case 3: phone = in.readString(); return true;
                case 4: vCode = in.readString(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final PhoneMsgLoginRequest message = new PhoneMsgLoginRequest();

            public Builder setBase(Base.RequestBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.RequestBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder setUserId(String value) {
                message.userId = requireValue(value, "userId");
                return this;
            }

            public Builder setPhone(String value) {
                message.phone = requireValue(value, "phone");
                return this;
            }

            public Builder setVCode(String value) {
                message.vCode = requireValue(value, "vCode");
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public PhoneMsgLoginRequest build() {
                return message.copy();
            }
        }
    }

    /** Logs in with an account and its password. */
    public static final class AccountLoginRequest extends ProtoMessage {
        private Base.RequestBase base;
        private String userId = "";
        private String password = "";

        public Base.RequestBase getBase() {
            return base == null ? new Base.RequestBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public String getUserId() {
            return userId;
        }

        public String getPassword() {
            return password;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static AccountLoginRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new AccountLoginRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeString(out, 2, userId);
            writeString(out, 3, password);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.RequestBase()); return true;
                case 2: userId = in.readString(); return true;
                case 3: password = in.readString(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final AccountLoginRequest message = new AccountLoginRequest();

            public Builder setBase(Base.RequestBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.RequestBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder setUserId(String value) {
                message.userId = requireValue(value, "userId");
                return this;
            }

            public Builder setPassword(String value) {
                message.password = requireValue(value, "password");
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public AccountLoginRequest build() {
                return message.copy();
            }
        }
    }

    /** Unbinds a phone from the account, with the code sent to it. */
    public static final class UnbindPhoneRequest extends ProtoMessage {
        private Base.RequestBase base;
        private String phone = "";
        private String vCode = "";
        private String userId = "";
        private int businessId;

        public Base.RequestBase getBase() {
            return base == null ? new Base.RequestBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public String getPhone() {
            return phone;
        }

        public String getVCode() {
            return vCode;
        }

        public String getUserId() {
            return userId;
        }

        public int getBusinessId() {
            return businessId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static UnbindPhoneRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new UnbindPhoneRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeString(out, 2, phone);
            writeString(out, 3, vCode);
            writeString(out, 4, userId);
            writeInt(out, 5, businessId);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.RequestBase()); return true;
                case 2: phone = in.readString(); return true;
                case 3: vCode = in.readString(); return true;
                case 4: userId = in.readString(); return true;
                case 5: businessId = (int) in.readInt64(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final UnbindPhoneRequest message = new UnbindPhoneRequest();

            public Builder setBase(Base.RequestBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.RequestBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder setPhone(String value) {
                message.phone = requireValue(value, "phone");
                return this;
            }

            public Builder setVCode(String value) {
                message.vCode = requireValue(value, "vCode");
                return this;
            }

            public Builder setUserId(String value) {
                message.userId = requireValue(value, "userId");
                return this;
            }

            public Builder setBusinessId(int value) {
                message.businessId = value;
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public UnbindPhoneRequest build() {
                return message.copy();
            }
        }
    }

    /** The state of the children mode: on or off, its passwords, when it expires, and whether the device is the user's. */
    public static final class ChildrenModeStatusResponse extends ProtoMessage {
        private Base.ResponseBase base;
        private int status;
        private List<String> pwdList = new ArrayList<>();
        private long expiredTime;
        private int isUserDev;

        public Base.ResponseBase getBase() {
            return base == null ? new Base.ResponseBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public int getStatus() {
            return status;
        }

        public List<String> getPwdListList() {
            return Collections.unmodifiableList(pwdList);
        }

        public int getPwdListCount() {
            return pwdList.size();
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        public int getIsUserDev() {
            return isUserDev;
        }

        @Override
        protected void copyLists() {
            pwdList = copyOf(pwdList);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static ChildrenModeStatusResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new ChildrenModeStatusResponse(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeInt(out, 2, status);
            for (String value : pwdList) {
                out.writeString(3, value);
            }
            writeInt(out, 4, expiredTime);
            writeInt(out, 5, isUserDev);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.ResponseBase()); return true;
                case 2: status = (int) in.readInt64(); return true;
                case 3: pwdList.add(in.readString()); return true;
                case 4: expiredTime = in.readInt64(); return true;
                case 5: isUserDev = (int) in.readInt64(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final ChildrenModeStatusResponse message = new ChildrenModeStatusResponse();

            public Builder setBase(Base.ResponseBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.ResponseBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder setStatus(int value) {
                message.status = value;
                return this;
            }

            public Builder addPwdList(String value) {
                message.pwdList.add(requireValue(value, "pwdList"));
                return this;
            }

            public Builder addAllPwdList(Iterable<? extends String> values) {
                for (String value : values) {
                    addPwdList(value);
                }
                return this;
            }

            public Builder setExpiredTime(long value) {
                message.expiredTime = value;
                return this;
            }

            public Builder setIsUserDev(int value) {
                message.isUserDev = value;
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public ChildrenModeStatusResponse build() {
                return message.copy();
            }
        }
    }
}
