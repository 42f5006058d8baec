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
 * The follow messages of the Flutter channels: the user's and other users' follow and fan lists,
 * following and unfollowing, the relation to a user, an artist's info and identity, and the
 * black list.
 */
public final class Relation {

    private Relation() {
    }

    /** How the user relates to another user. */
    public enum RelationType {
        none(0), following(1), follower(2), friend(3), blocked(4), blocking(5), allBlock(6);

        private final int number;

        RelationType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        static RelationType forNumber(int number) {
            for (RelationType type : values()) {
                if (type.number == number) {
                    return type;
                }
            }
            return none;
        }
    }

    /** A user of a follow or fan list. */
    public static final class RelationUser extends ProtoMessage {

        /** A user, or an artist (a user who is a singer). */
        public enum Type {
            user(0), artist(1);

            private final int number;

            Type(int number) {
                this.number = number;
            }

            public int getNumber() {
                return number;
            }

            static Type forNumber(int number) {
                return number == 1 ? artist : user;
            }
        }

        private String icon = "";
        private Type type = Type.values()[0];
        private long userId;
        private long artistId;
        private String nickName = "";

        public String getIcon() {
            return icon;
        }

        public Type getType() {
            return type;
        }

        public long getUserId() {
            return userId;
        }

        public long getArtistId() {
            return artistId;
        }

        public String getNickName() {
            return nickName;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static RelationUser parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new RelationUser(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeString(out, 1, icon);
            writeInt(out, 2, type.getNumber());
            writeInt(out, 3, userId);
            writeInt(out, 4, artistId);
            writeString(out, 5, nickName);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: icon = in.readString(); return true;
                case 2: type = Type.forNumber((int) in.readInt64()); return true;
                case 3: userId = in.readInt64(); return true;
                case 4: artistId = in.readInt64(); return true;
                case 5: nickName = in.readString(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final RelationUser message = new RelationUser();

            public Builder setIcon(String value) {
                message.icon = requireValue(value, "icon");
                return this;
            }

            public Builder setType(Type value) {
                message.type = requireValue(value, "type");
                return this;
            }

            public Builder setUserId(long value) {
                message.userId = value;
                return this;
            }

            public Builder setArtistId(long value) {
                message.artistId = value;
                return this;
            }

            public Builder setNickName(String value) {
                message.nickName = requireValue(value, "nickName");
                return this;
            }

            public RelationUser build() {
                return message.copy();
            }
        }
    }

    /** The user's own list. */
    public static final class MyList extends ProtoMessage {
        private List<RelationUser> userList = new ArrayList<>();

        public List<RelationUser> getUserListList() {
            return Collections.unmodifiableList(userList);
        }

        public int getUserListCount() {
            return userList.size();
        }

        @Override
        protected void copyLists() {
            userList = copyOf(userList);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static MyList parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new MyList(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessages(out, 1, userList);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: userList.add(readMessage(in, new RelationUser())); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final MyList message = new MyList();

            public Builder addUserList(RelationUser value) {
                message.userList.add(requireValue(value, "userList"));
                return this;
            }

            public Builder addAllUserList(Iterable<? extends RelationUser> values) {
                for (RelationUser value : values) {
                    addUserList(value);
                }
                return this;
            }

            public MyList build() {
                return message.copy();
            }
        }
    }

    /** A page of another user's list. */
    public static final class OtherList extends ProtoMessage {
        private List<RelationUser> userList = new ArrayList<>();
        private int page;
        private boolean noMore;
        private int pageSize;
        private int total;

        public List<RelationUser> getUserListList() {
            return Collections.unmodifiableList(userList);
        }

        public int getUserListCount() {
            return userList.size();
        }

        public int getPage() {
            return page;
        }

        public boolean getNoMore() {
            return noMore;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotal() {
            return total;
        }

        @Override
        protected void copyLists() {
            userList = copyOf(userList);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static OtherList parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new OtherList(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessages(out, 1, userList);
            writeInt(out, 2, page);
            writeBool(out, 3, noMore);
            writeInt(out, 4, pageSize);
            writeInt(out, 5, total);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: userList.add(readMessage(in, new RelationUser())); return true;
                case 2: page = (int) in.readInt64(); return true;
                case 3: noMore = in.readBool(); return true;
                case 4: pageSize = (int) in.readInt64(); return true;
                case 5: total = (int) in.readInt64(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final OtherList message = new OtherList();

            public Builder addUserList(RelationUser value) {
                message.userList.add(requireValue(value, "userList"));
                return this;
            }

            public Builder addAllUserList(Iterable<? extends RelationUser> values) {
                for (RelationUser value : values) {
                    addUserList(value);
                }
                return this;
            }

            public Builder setPage(int value) {
                message.page = value;
                return this;
            }

            public Builder setNoMore(boolean value) {
                message.noMore = value;
                return this;
            }

            public Builder setPageSize(int value) {
                message.pageSize = value;
                return this;
            }

            public Builder setTotal(int value) {
                message.total = value;
                return this;
            }

            public OtherList build() {
                return message.copy();
            }
        }
    }

    /** Asks for a page of whom a user follows (userId 0: the user). */
    public static final class FollowingUserRequest extends ProtoMessage {
        private long userId;
        private int page;
        private int pageSize;

        public long getUserId() {
            return userId;
        }

        public int getPage() {
            return page;
        }

        public int getPageSize() {
            return pageSize;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static FollowingUserRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new FollowingUserRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeInt(out, 1, userId);
            writeInt(out, 2, page);
            writeInt(out, 3, pageSize);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: userId = in.readInt64(); return true;
                case 2: page = (int) in.readInt64(); return true;
                case 3: pageSize = (int) in.readInt64(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final FollowingUserRequest message = new FollowingUserRequest();

            public Builder setUserId(long value) {
                message.userId = value;
                return this;
            }

            public Builder setPage(int value) {
                message.page = value;
                return this;
            }

            public Builder setPageSize(int value) {
                message.pageSize = value;
                return this;
            }

            public FollowingUserRequest build() {
                return message.copy();
            }
        }
    }

    /** Whom a user follows: the user's own list, or a page of another user's. */
    public static final class FollowingUserResponse extends ProtoMessage {
        private Base.ResponseBase base;
        private MyList myList;
        private OtherList otherList;

        public Base.ResponseBase getBase() {
            return base == null ? new Base.ResponseBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public MyList getMyList() {
            return myList == null ? new MyList() : myList;
        }

        public boolean hasMyList() {
            return myList != null;
        }

        public OtherList getOtherList() {
            return otherList == null ? new OtherList() : otherList;
        }

        public boolean hasOtherList() {
            return otherList != null;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static FollowingUserResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new FollowingUserResponse(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeMessage(out, 2, myList);
            writeMessage(out, 3, otherList);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.ResponseBase()); return true;
                case 2: myList = readMessage(in, new MyList()); return true;
                case 3: otherList = readMessage(in, new OtherList()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final FollowingUserResponse message = new FollowingUserResponse();

            public Builder setBase(Base.ResponseBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.ResponseBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder setMyList(MyList value) {
                message.myList = requireValue(value, "myList");
                return this;
            }

            public Builder setMyList(MyList.Builder value) {
                message.myList = value.build();
                return this;
            }

            public Builder setOtherList(OtherList value) {
                message.otherList = requireValue(value, "otherList");
                return this;
            }

            public Builder setOtherList(OtherList.Builder value) {
                message.otherList = value.build();
                return this;
            }

            public FollowingUserResponse build() {
                return message.copy();
            }
        }
    }

    /** Asks for a page of a user's fans (userId 0: the user). */
    public static final class FollowerUserRequest extends ProtoMessage {
        private long userId;
        private int page;
        private int pageSize;

        public long getUserId() {
            return userId;
        }

        public int getPage() {
            return page;
        }

        public int getPageSize() {
            return pageSize;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static FollowerUserRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new FollowerUserRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeInt(out, 1, userId);
            writeInt(out, 2, page);
            writeInt(out, 3, pageSize);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: userId = in.readInt64(); return true;
                case 2: page = (int) in.readInt64(); return true;
                case 3: pageSize = (int) in.readInt64(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final FollowerUserRequest message = new FollowerUserRequest();

            public Builder setUserId(long value) {
                message.userId = value;
                return this;
            }

            public Builder setPage(int value) {
                message.page = value;
                return this;
            }

            public Builder setPageSize(int value) {
                message.pageSize = value;
                return this;
            }

            public FollowerUserRequest build() {
                return message.copy();
            }
        }
    }

    /** A user's fans, or the answer to following or unfollowing. */
    public static final class FollowerUserResponse extends ProtoMessage {
        private Base.ResponseBase base;
        private MyList myList;
        private OtherList otherList;

        public Base.ResponseBase getBase() {
            return base == null ? new Base.ResponseBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public MyList getMyList() {
            return myList == null ? new MyList() : myList;
        }

        public boolean hasMyList() {
            return myList != null;
        }

        public OtherList getOtherList() {
            return otherList == null ? new OtherList() : otherList;
        }

        public boolean hasOtherList() {
            return otherList != null;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static FollowerUserResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new FollowerUserResponse(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeMessage(out, 2, myList);
            writeMessage(out, 3, otherList);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.ResponseBase()); return true;
                case 2: myList = readMessage(in, new MyList()); return true;
                case 3: otherList = readMessage(in, new OtherList()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final FollowerUserResponse message = new FollowerUserResponse();

            public Builder setBase(Base.ResponseBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.ResponseBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder setMyList(MyList value) {
                message.myList = requireValue(value, "myList");
                return this;
            }

            public Builder setMyList(MyList.Builder value) {
                message.myList = value.build();
                return this;
            }

            public Builder setOtherList(OtherList value) {
                message.otherList = requireValue(value, "otherList");
                return this;
            }

            public Builder setOtherList(OtherList.Builder value) {
                message.otherList = value.build();
                return this;
            }

            public FollowerUserResponse build() {
                return message.copy();
            }
        }
    }

    /** Asks how the user relates to another user. */
    public static final class checkRelationRequest extends ProtoMessage {
        private long userId;

        public long getUserId() {
            return userId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static checkRelationRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new checkRelationRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeInt(out, 1, userId);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: userId = in.readInt64(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final checkRelationRequest message = new checkRelationRequest();

            public Builder setUserId(long value) {
                message.userId = value;
                return this;
            }

            public checkRelationRequest build() {
                return message.copy();
            }
        }
    }

    /** How the user relates to another user. */
    public static final class checkRelationResponse extends ProtoMessage {
        private Base.ResponseBase base;
        private RelationType relationType = RelationType.values()[0];

        public Base.ResponseBase getBase() {
            return base == null ? new Base.ResponseBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public RelationType getRelationType() {
            return relationType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static checkRelationResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new checkRelationResponse(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeInt(out, 2, relationType.getNumber());
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.ResponseBase()); return true;
                case 2: relationType = RelationType.forNumber((int) in.readInt64()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final checkRelationResponse message = new checkRelationResponse();

            public Builder setBase(Base.ResponseBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.ResponseBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder setRelationType(RelationType value) {
                message.relationType = requireValue(value, "relationType");
                return this;
            }

            public checkRelationResponse build() {
                return message.copy();
            }
        }
    }

    /** Asks for an artist's info. */
    public static final class ArtistInfoRequest extends ProtoMessage {
        private long artistId;

        public long getArtistId() {
            return artistId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static ArtistInfoRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new ArtistInfoRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeInt(out, 1, artistId);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: artistId = in.readInt64(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final ArtistInfoRequest message = new ArtistInfoRequest();

            public Builder setArtistId(long value) {
                message.artistId = value;
                return this;
            }

            public ArtistInfoRequest build() {
                return message.copy();
            }
        }
    }

    /** An artist's user id and follower count. */
    public static final class ArtistInfoResponse extends ProtoMessage {
        private Base.ResponseBase base;
        private long userId;
        private int followerNum;

        public Base.ResponseBase getBase() {
            return base == null ? new Base.ResponseBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public long getUserId() {
            return userId;
        }

        public int getFollowerNum() {
            return followerNum;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static ArtistInfoResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new ArtistInfoResponse(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeInt(out, 2, userId);
            writeInt(out, 3, followerNum);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.ResponseBase()); return true;
                case 2: userId = in.readInt64(); return true;
                case 3: followerNum = (int) in.readInt64(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final ArtistInfoResponse message = new ArtistInfoResponse();

            public Builder setBase(Base.ResponseBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.ResponseBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder setUserId(long value) {
                message.userId = value;
                return this;
            }

            public Builder setFollowerNum(int value) {
                message.followerNum = value;
                return this;
            }

            public ArtistInfoResponse build() {
                return message.copy();
            }
        }
    }

    /** Asks for the identities of artists (ids joined by commas). */
    public static final class CheckAuthorIdentityRequest extends ProtoMessage {
        private String artistIds = "";

        public String getArtistIds() {
            return artistIds;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static CheckAuthorIdentityRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new CheckAuthorIdentityRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeString(out, 1, artistIds);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: artistIds = in.readString(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final CheckAuthorIdentityRequest message = new CheckAuthorIdentityRequest();

            public Builder setArtistIds(String value) {
                message.artistIds = requireValue(value, "artistIds");
                return this;
            }

            public CheckAuthorIdentityRequest build() {
                return message.copy();
            }
        }
    }

    /** The identity of an author: the user and the singer behind it. */
    public static final class AuthorIdentify extends ProtoMessage {
        private String avatar = "";
        private int isMixesMusician;
        private int sex;
        private String singerAvatar = "";
        private long singerId;
        private String singerName = "";
        private String userId = "";
        private String singerStatus = "";
        private String userName = "";

        public String getAvatar() {
            return avatar;
        }

        public int getIsMixesMusician() {
            return isMixesMusician;
        }

        public int getSex() {
            return sex;
        }

        public String getSingerAvatar() {
            return singerAvatar;
        }

        public long getSingerId() {
            return singerId;
        }

        public String getSingerName() {
            return singerName;
        }

        public String getUserId() {
            return userId;
        }

        public String getSingerStatus() {
            return singerStatus;
        }

        public String getUserName() {
            return userName;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static AuthorIdentify parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new AuthorIdentify(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeString(out, 1, avatar);
            writeInt(out, 2, isMixesMusician);
            writeInt(out, 3, sex);
            writeString(out, 4, singerAvatar);
            writeInt(out, 5, singerId);
            writeString(out, 6, singerName);
            writeString(out, 7, userId);
            writeString(out, 8, singerStatus);
            writeString(out, 9, userName);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: avatar = in.readString(); return true;
                case 2: isMixesMusician = (int) in.readInt64(); return true;
                case 3: sex = (int) in.readInt64(); return true;
                case 4: singerAvatar = in.readString(); return true;
                case 5: singerId = in.readInt64(); return true;
                case 6: singerName = in.readString(); return true;
                case 7: userId = in.readString(); return true;
                case 8: singerStatus = in.readString(); return true;
                case 9: userName = in.readString(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final AuthorIdentify message = new AuthorIdentify();

            public Builder setAvatar(String value) {
                message.avatar = requireValue(value, "avatar");
                return this;
            }

            public Builder setIsMixesMusician(int value) {
                message.isMixesMusician = value;
                return this;
            }

            public Builder setSex(int value) {
                message.sex = value;
                return this;
            }

            public Builder setSingerAvatar(String value) {
                message.singerAvatar = requireValue(value, "singerAvatar");
                return this;
            }

            public Builder setSingerId(long value) {
                message.singerId = value;
                return this;
            }

            public Builder setSingerName(String value) {
                message.singerName = requireValue(value, "singerName");
                return this;
            }

            public Builder setUserId(String value) {
                message.userId = requireValue(value, "userId");
                return this;
            }

            public Builder setSingerStatus(String value) {
                message.singerStatus = requireValue(value, "singerStatus");
                return this;
            }

            public Builder setUserName(String value) {
                message.userName = requireValue(value, "userName");
                return this;
            }

            public AuthorIdentify build() {
                return message.copy();
            }
        }
    }

    /** The identities of the artists asked for. */
    public static final class CheckAuthorIdentityResponse extends ProtoMessage {
        private Base.ResponseBase base;
        private List<AuthorIdentify> identifyInfo = new ArrayList<>();

        public Base.ResponseBase getBase() {
            return base == null ? new Base.ResponseBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public List<AuthorIdentify> getIdentifyInfoList() {
            return Collections.unmodifiableList(identifyInfo);
        }

        public int getIdentifyInfoCount() {
            return identifyInfo.size();
        }

        @Override
        protected void copyLists() {
            identifyInfo = copyOf(identifyInfo);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static CheckAuthorIdentityResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new CheckAuthorIdentityResponse(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeMessages(out, 2, identifyInfo);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.ResponseBase()); return true;
                case 2: identifyInfo.add(readMessage(in, new AuthorIdentify())); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final CheckAuthorIdentityResponse message = new CheckAuthorIdentityResponse();

            public Builder setBase(Base.ResponseBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.ResponseBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder addIdentifyInfo(AuthorIdentify value) {
                message.identifyInfo.add(requireValue(value, "identifyInfo"));
                return this;
            }

            public Builder addAllIdentifyInfo(Iterable<? extends AuthorIdentify> values) {
                for (AuthorIdentify value : values) {
                    addIdentifyInfo(value);
                }
                return this;
            }

            public CheckAuthorIdentityResponse build() {
                return message.copy();
            }
        }
    }

    /** Asks for a page of the user's black list. */
    public static final class BlackListRequest extends ProtoMessage {
        private long page;

        public long getPage() {
            return page;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static BlackListRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new BlackListRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeInt(out, 1, page);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: page = in.readInt64(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final BlackListRequest message = new BlackListRequest();

            public Builder setPage(long value) {
                message.page = value;
                return this;
            }

            public BlackListRequest build() {
                return message.copy();
            }
        }
    }

    /** A user on the black list. */
    public static final class BlackListUserInfo extends ProtoMessage {
        private String userAvatar = "";
        private long userId;
        private String userName = "";

        public String getUserAvatar() {
            return userAvatar;
        }

        public long getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static BlackListUserInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new BlackListUserInfo(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeString(out, 1, userAvatar);
            writeInt(out, 2, userId);
            writeString(out, 3, userName);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: userAvatar = in.readString(); return true;
                case 2: userId = in.readInt64(); return true;
                case 3: userName = in.readString(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final BlackListUserInfo message = new BlackListUserInfo();

            public Builder setUserAvatar(String value) {
                message.userAvatar = requireValue(value, "userAvatar");
                return this;
            }

            public Builder setUserId(long value) {
                message.userId = value;
                return this;
            }

            public Builder setUserName(String value) {
                message.userName = requireValue(value, "userName");
                return this;
            }

            public BlackListUserInfo build() {
                return message.copy();
            }
        }
    }

    /** A page of the user's black list. */
    public static final class BlackListResponse extends ProtoMessage {
        private Base.ResponseBase base;
        private int pageNext;
        private int totalCount;
        private List<BlackListUserInfo> blackList = new ArrayList<>();

        public Base.ResponseBase getBase() {
            return base == null ? new Base.ResponseBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public int getPageNext() {
            return pageNext;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public List<BlackListUserInfo> getBlackListList() {
            return Collections.unmodifiableList(blackList);
        }

        public int getBlackListCount() {
            return blackList.size();
        }

        @Override
        protected void copyLists() {
            blackList = copyOf(blackList);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static BlackListResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new BlackListResponse(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeInt(out, 2, pageNext);
            writeInt(out, 3, totalCount);
            writeMessages(out, 4, blackList);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.ResponseBase()); return true;
                case 2: pageNext = (int) in.readInt64(); return true;
                case 3: totalCount = (int) in.readInt64(); return true;
                case 4: blackList.add(readMessage(in, new BlackListUserInfo())); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final BlackListResponse message = new BlackListResponse();

            public Builder setBase(Base.ResponseBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.ResponseBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder setPageNext(int value) {
                message.pageNext = value;
                return this;
            }

            public Builder setTotalCount(int value) {
                message.totalCount = value;
                return this;
            }

            public Builder addBlackList(BlackListUserInfo value) {
                message.blackList.add(requireValue(value, "blackList"));
                return this;
            }

            public Builder addAllBlackList(Iterable<? extends BlackListUserInfo> values) {
                for (BlackListUserInfo value : values) {
                    addBlackList(value);
                }
                return this;
            }

            public BlackListResponse build() {
                return message.copy();
            }
        }
    }

    /** Puts a user on the black list (joinOrRemove) or takes them off. */
    public static final class JoinBlackListRequest extends ProtoMessage {
        private long userId;
        private boolean joinOrRemove;

        public long getUserId() {
            return userId;
        }

        public boolean getJoinOrRemove() {
            return joinOrRemove;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static JoinBlackListRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new JoinBlackListRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeInt(out, 1, userId);
            writeBool(out, 2, joinOrRemove);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: userId = in.readInt64(); return true;
                case 2: joinOrRemove = in.readBool(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final JoinBlackListRequest message = new JoinBlackListRequest();

            public Builder setUserId(long value) {
                message.userId = value;
                return this;
            }

            public Builder setJoinOrRemove(boolean value) {
                message.joinOrRemove = value;
                return this;
            }

            public JoinBlackListRequest build() {
                return message.copy();
            }
        }
    }

    /** The answer to changing the black list. */
    public static final class JoinBlackListResponse extends ProtoMessage {
        private Base.ResponseBase base;

        public Base.ResponseBase getBase() {
            return base == null ? new Base.ResponseBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static JoinBlackListResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new JoinBlackListResponse(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.ResponseBase()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final JoinBlackListResponse message = new JoinBlackListResponse();

            public Builder setBase(Base.ResponseBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.ResponseBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public JoinBlackListResponse build() {
                return message.copy();
            }
        }
    }

    /** Follows (follow) or unfollows a user or an artist. */
    public static final class FollowRequest extends ProtoMessage {

        /** Whether the request names a user or an artist. */
        public enum IdCase {
            USERID, ARTISTID, ID_NOT_SET
        }

        private boolean follow;
        private IdCase idCase = IdCase.ID_NOT_SET;
        private long userId;
        private long artistId;

        public boolean getFollow() {
            return follow;
        }

        public IdCase getIdCase() {
            return idCase;
        }

        public long getUserId() {
            return idCase == IdCase.USERID ? userId : 0L;
        }

        public long getArtistId() {
            return idCase == IdCase.ARTISTID ? artistId : 0L;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static FollowRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new FollowRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeBool(out, 1, follow);
            if (idCase == IdCase.USERID) {
                out.writeInt64(2, userId);
            } else if (idCase == IdCase.ARTISTID) {
                out.writeInt64(3, artistId);
            }
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1:
                    follow = in.readBool();
                    return true;
                case 2:
                    userId = in.readInt64();
                    idCase = IdCase.USERID;
                    return true;
                case 3:
                    artistId = in.readInt64();
                    idCase = IdCase.ARTISTID;
                    return true;
                default:
                    return false;
            }
        }

        public static final class Builder {
            private final FollowRequest message = new FollowRequest();

            public Builder setFollow(boolean value) {
                message.follow = value;
                return this;
            }

            public Builder setUserId(long value) {
                message.userId = value;
                message.idCase = IdCase.USERID;
                return this;
            }

            public Builder setArtistId(long value) {
                message.artistId = value;
                message.idCase = IdCase.ARTISTID;
                return this;
            }

            public FollowRequest build() {
                return message.copy();
            }
        }
    }
}

