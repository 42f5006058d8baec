package com.zaltatro.android.app.remixflutter.channel.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.zaltatro.android.app.remixflutter.channel.proto.base.Base;

import java.io.IOException;

/**
 * The message-center messages that the main screen hands to the Flutter message pages
 * (ChannelManager.sendMessage): a MessageInfo names its tab, id, time and read state, and carries one
 * of a chat message, a favorite, a follow or a comment.
 */
public final class Message {

    private Message() {
    }

    /** Whether a chat message that the user sent went out. */
    public enum SendStatus {
        success(0), fail(1);

        private final int number;

        SendStatus(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        static SendStatus forNumber(int number) {
            return number == 1 ? fail : success;
        }
    }

    /** A chat message: who wrote it to whom, its text, and whether it went out. */
    public static final class ChatMessage extends ProtoMessage {
        private String userName = "";
        private String content = "";
        private long userId;
        private long tUserId;
        private long localFakeId;
        private SendStatus sendStatus = SendStatus.values()[0];

        public String getUserName() {
            return userName;
        }

        public String getContent() {
            return content;
        }

        public long getUserId() {
            return userId;
        }

        public long getTUserId() {
            return tUserId;
        }

        public long getLocalFakeId() {
            return localFakeId;
        }

        public SendStatus getSendStatus() {
            return sendStatus;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static ChatMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new ChatMessage(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeString(out, 1, userName);
            writeString(out, 2, content);
            writeInt(out, 3, userId);
            writeInt(out, 4, tUserId);
            writeInt(out, 5, localFakeId);
            writeInt(out, 6, sendStatus.getNumber());
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: userName = in.readString(); return true;
                case 2: content = in.readString(); return true;
                case 3: userId = in.readInt64(); return true;
                case 4: tUserId = in.readInt64(); return true;
                case 5: localFakeId = in.readInt64(); return true;
                case 6: sendStatus = SendStatus.forNumber((int) in.readInt64()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final ChatMessage message = new ChatMessage();

            public Builder setUserName(String value) {
                message.userName = requireValue(value, "userName");
                return this;
            }

            public Builder setContent(String value) {
                message.content = requireValue(value, "content");
                return this;
            }

            public Builder setUserId(long value) {
                message.userId = value;
                return this;
            }

            public Builder setTUserId(long value) {
                message.tUserId = value;
                return this;
            }

            public Builder setLocalFakeId(long value) {
                message.localFakeId = value;
                return this;
            }

            public Builder setSendStatus(SendStatus value) {
                message.sendStatus = requireValue(value, "sendStatus");
                return this;
            }

            public ChatMessage build() {
                return message.copy();
            }
        }
    }

    /** A user saved one of the user's playlists. */
    public static final class FavPlaylistMessage extends ProtoMessage {
        private String playlistGlobalId = "";
        private String image = "";
        private String userName = "";
        private long userId;
        private String playlistName = "";

        public String getPlaylistGlobalId() {
            return playlistGlobalId;
        }

        public String getImage() {
            return image;
        }

        public String getUserName() {
            return userName;
        }

        public long getUserId() {
            return userId;
        }

        public String getPlaylistName() {
            return playlistName;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static FavPlaylistMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new FavPlaylistMessage(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeString(out, 1, playlistGlobalId);
            writeString(out, 2, image);
            writeString(out, 3, userName);
            writeInt(out, 4, userId);
            writeString(out, 5, playlistName);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: playlistGlobalId = in.readString(); return true;
                case 2: image = in.readString(); return true;
                case 3: userName = in.readString(); return true;
                case 4: userId = in.readInt64(); return true;
                case 5: playlistName = in.readString(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final FavPlaylistMessage message = new FavPlaylistMessage();

            public Builder setPlaylistGlobalId(String value) {
                message.playlistGlobalId = requireValue(value, "playlistGlobalId");
                return this;
            }

            public Builder setImage(String value) {
                message.image = requireValue(value, "image");
                return this;
            }

            public Builder setUserName(String value) {
                message.userName = requireValue(value, "userName");
                return this;
            }

            public Builder setUserId(long value) {
                message.userId = value;
                return this;
            }

            public Builder setPlaylistName(String value) {
                message.playlistName = requireValue(value, "playlistName");
                return this;
            }

            public FavPlaylistMessage build() {
                return message.copy();
            }
        }
    }

    /** A favorite message. */
    public static final class FavMessage extends ProtoMessage {
        private FavPlaylistMessage favPlaylistMessage;

        public FavPlaylistMessage getFavPlaylistMessage() {
            return favPlaylistMessage == null ? new FavPlaylistMessage() : favPlaylistMessage;
        }

        public boolean hasFavPlaylistMessage() {
            return favPlaylistMessage != null;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static FavMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new FavMessage(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, favPlaylistMessage);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: favPlaylistMessage = readMessage(in, new FavPlaylistMessage()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final FavMessage message = new FavMessage();

            public Builder setFavPlaylistMessage(FavPlaylistMessage value) {
                message.favPlaylistMessage = requireValue(value, "favPlaylistMessage");
                return this;
            }

            public Builder setFavPlaylistMessage(FavPlaylistMessage.Builder value) {
                message.favPlaylistMessage = value.build();
                return this;
            }

            public FavMessage build() {
                return message.copy();
            }
        }
    }

    /** A user followed the user. */
    public static final class FanNotifyMessage extends ProtoMessage {
        private String image = "";
        private String userName = "";
        private long userId;

        public String getImage() {
            return image;
        }

        public String getUserName() {
            return userName;
        }

        public long getUserId() {
            return userId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static FanNotifyMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new FanNotifyMessage(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeString(out, 1, image);
            writeString(out, 2, userName);
            writeInt(out, 3, userId);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: image = in.readString(); return true;
                case 2: userName = in.readString(); return true;
                case 3: userId = in.readInt64(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final FanNotifyMessage message = new FanNotifyMessage();

            public Builder setImage(String value) {
                message.image = requireValue(value, "image");
                return this;
            }

            public Builder setUserName(String value) {
                message.userName = requireValue(value, "userName");
                return this;
            }

            public Builder setUserId(long value) {
                message.userId = value;
                return this;
            }

            public FanNotifyMessage build() {
                return message.copy();
            }
        }
    }

    /** A follow message. */
    public static final class FollowMessage extends ProtoMessage {
        private FanNotifyMessage fanNotifyMessage;

        public FanNotifyMessage getFanNotifyMessage() {
            return fanNotifyMessage == null ? new FanNotifyMessage() : fanNotifyMessage;
        }

        public boolean hasFanNotifyMessage() {
            return fanNotifyMessage != null;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static FollowMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new FollowMessage(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, fanNotifyMessage);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: fanNotifyMessage = readMessage(in, new FanNotifyMessage()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final FollowMessage message = new FollowMessage();

            public Builder setFanNotifyMessage(FanNotifyMessage value) {
                message.fanNotifyMessage = requireValue(value, "fanNotifyMessage");
                return this;
            }

            public Builder setFanNotifyMessage(FanNotifyMessage.Builder value) {
                message.fanNotifyMessage = value.build();
                return this;
            }

            public FollowMessage build() {
                return message.copy();
            }
        }
    }

    /** A comment on one of the user's activities. */
    public static final class ActCommentMessage extends ProtoMessage {
        private String userName = "";
        private String image = "";
        private long userId;
        private String objectContent = "";
        private String content = "";
        private String objectId = "";

        public String getUserName() {
            return userName;
        }

        public String getImage() {
            return image;
        }

        public long getUserId() {
            return userId;
        }

        public String getObjectContent() {
            return objectContent;
        }

        public String getContent() {
            return content;
        }

        public String getObjectId() {
            return objectId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static ActCommentMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new ActCommentMessage(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeString(out, 1, userName);
            writeString(out, 2, image);
            writeInt(out, 3, userId);
            writeString(out, 4, objectContent);
            writeString(out, 5, content);
            writeString(out, 6, objectId);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: userName = in.readString(); return true;
                case 2: image = in.readString(); return true;
                case 3: userId = in.readInt64(); return true;
                case 4: objectContent = in.readString(); return true;
                case 5: content = in.readString(); return true;
                case 6: objectId = in.readString(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final ActCommentMessage message = new ActCommentMessage();

            public Builder setUserName(String value) {
                message.userName = requireValue(value, "userName");
                return this;
            }

            public Builder setImage(String value) {
                message.image = requireValue(value, "image");
                return this;
            }

            public Builder setUserId(long value) {
                message.userId = value;
                return this;
            }

            public Builder setObjectContent(String value) {
                message.objectContent = requireValue(value, "objectContent");
                return this;
            }

            public Builder setContent(String value) {
                message.content = requireValue(value, "content");
                return this;
            }

            public Builder setObjectId(String value) {
                message.objectId = requireValue(value, "objectId");
                return this;
            }

            public ActCommentMessage build() {
                return message.copy();
            }
        }
    }

    /** A reply to one of the user's barrage comments on a song. */
    public static final class BarrageCommentMessage extends ProtoMessage {
        private String userName = "";
        private String image = "";
        private long userId;
        private String objectContent = "";
        private String content = "";
        private String objectChildrenId = "";
        private String replayTime = "";
        private String objectTipId = "";
        private String code = "";
        private String mixSongId = "";

        public String getUserName() {
            return userName;
        }

        public String getImage() {
            return image;
        }

        public long getUserId() {
            return userId;
        }

        public String getObjectContent() {
            return objectContent;
        }

        public String getContent() {
            return content;
        }

        public String getObjectChildrenId() {
            return objectChildrenId;
        }

        public String getReplayTime() {
            return replayTime;
        }

        public String getObjectTipId() {
            return objectTipId;
        }

        public String getCode() {
            return code;
        }

        public String getMixSongId() {
            return mixSongId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static BarrageCommentMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new BarrageCommentMessage(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeString(out, 1, userName);
            writeString(out, 2, image);
            writeInt(out, 3, userId);
            writeString(out, 4, objectContent);
            writeString(out, 5, content);
            writeString(out, 6, objectChildrenId);
            writeString(out, 7, replayTime);
            writeString(out, 8, objectTipId);
            writeString(out, 9, code);
            writeString(out, 10, mixSongId);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: userName = in.readString(); return true;
                case 2: image = in.readString(); return true;
                case 3: userId = in.readInt64(); return true;
                case 4: objectContent = in.readString(); return true;
                case 5: content = in.readString(); return true;
                case 6: objectChildrenId = in.readString(); return true;
                case 7: replayTime = in.readString(); return true;
                case 8: objectTipId = in.readString(); return true;
                case 9: code = in.readString(); return true;
                case 10: mixSongId = in.readString(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final BarrageCommentMessage message = new BarrageCommentMessage();

            public Builder setUserName(String value) {
                message.userName = requireValue(value, "userName");
                return this;
            }

            public Builder setImage(String value) {
                message.image = requireValue(value, "image");
                return this;
            }

            public Builder setUserId(long value) {
                message.userId = value;
                return this;
            }

            public Builder setObjectContent(String value) {
                message.objectContent = requireValue(value, "objectContent");
                return this;
            }

            public Builder setContent(String value) {
                message.content = requireValue(value, "content");
                return this;
            }

            public Builder setObjectChildrenId(String value) {
                message.objectChildrenId = requireValue(value, "objectChildrenId");
                return this;
            }

            public Builder setReplayTime(String value) {
                message.replayTime = requireValue(value, "replayTime");
                return this;
            }

            public Builder setObjectTipId(String value) {
                message.objectTipId = requireValue(value, "objectTipId");
                return this;
            }

            public Builder setCode(String value) {
                message.code = requireValue(value, "code");
                return this;
            }

            public Builder setMixSongId(String value) {
                message.mixSongId = requireValue(value, "mixSongId");
                return this;
            }

            public BarrageCommentMessage build() {
                return message.copy();
            }
        }
    }

    /** A comment message. */
    public static final class CommentMessage extends ProtoMessage {
        private ActCommentMessage actCommentMessage;
        private BarrageCommentMessage barrageCommentMessage;

        public ActCommentMessage getActCommentMessage() {
            return actCommentMessage == null ? new ActCommentMessage() : actCommentMessage;
        }

        public boolean hasActCommentMessage() {
            return actCommentMessage != null;
        }

        public BarrageCommentMessage getBarrageCommentMessage() {
            return barrageCommentMessage == null ? new BarrageCommentMessage() : barrageCommentMessage;
        }

        public boolean hasBarrageCommentMessage() {
            return barrageCommentMessage != null;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static CommentMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new CommentMessage(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, actCommentMessage);
            writeMessage(out, 2, barrageCommentMessage);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: actCommentMessage = readMessage(in, new ActCommentMessage()); return true;
                case 2: barrageCommentMessage = readMessage(in, new BarrageCommentMessage()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final CommentMessage message = new CommentMessage();

            public Builder setActCommentMessage(ActCommentMessage value) {
                message.actCommentMessage = requireValue(value, "actCommentMessage");
                return this;
            }

            public Builder setActCommentMessage(ActCommentMessage.Builder value) {
                message.actCommentMessage = value.build();
                return this;
            }

            public Builder setBarrageCommentMessage(BarrageCommentMessage value) {
                message.barrageCommentMessage = requireValue(value, "barrageCommentMessage");
                return this;
            }

            public Builder setBarrageCommentMessage(BarrageCommentMessage.Builder value) {
                message.barrageCommentMessage = value.build();
                return this;
            }

            public CommentMessage build() {
                return message.copy();
            }
        }
    }

    /** One message of a message-center tab. */
    public static final class MessageInfo extends ProtoMessage {
        private long id;
        private String tabId = "";
        private long time;
        private boolean read;
        private ChatMessage chatMessage;
        private FavMessage favMessage;
        private FollowMessage followMessage;
        private CommentMessage commentMessage;

        public long getId() {
            return id;
        }

        public String getTabId() {
            return tabId;
        }

        public long getTime() {
            return time;
        }

        public boolean getRead() {
            return read;
        }

        public ChatMessage getChatMessage() {
            return chatMessage == null ? new ChatMessage() : chatMessage;
        }

        public boolean hasChatMessage() {
            return chatMessage != null;
        }

        public FavMessage getFavMessage() {
            return favMessage == null ? new FavMessage() : favMessage;
        }

        public boolean hasFavMessage() {
            return favMessage != null;
        }

        public FollowMessage getFollowMessage() {
            return followMessage == null ? new FollowMessage() : followMessage;
        }

        public boolean hasFollowMessage() {
            return followMessage != null;
        }

        public CommentMessage getCommentMessage() {
            return commentMessage == null ? new CommentMessage() : commentMessage;
        }

        public boolean hasCommentMessage() {
            return commentMessage != null;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static MessageInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new MessageInfo(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeInt(out, 1, id);
            writeString(out, 2, tabId);
            writeInt(out, 3, time);
            writeBool(out, 4, read);
            writeMessage(out, 5, chatMessage);
            writeMessage(out, 6, favMessage);
            writeMessage(out, 7, followMessage);
            writeMessage(out, 8, commentMessage);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: id = in.readInt64(); return true;
                case 2: tabId = in.readString(); return true;
                case 3: time = in.readInt64(); return true;
                case 4: read = in.readBool(); return true;
                case 5: chatMessage = readMessage(in, new ChatMessage()); return true;
                case 6: favMessage = readMessage(in, new FavMessage()); return true;
                case 7: followMessage = readMessage(in, new FollowMessage()); return true;
                case 8: commentMessage = readMessage(in, new CommentMessage()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final MessageInfo message = new MessageInfo();

            public Builder setId(long value) {
                message.id = value;
                return this;
            }

            public Builder setTabId(String value) {
                message.tabId = requireValue(value, "tabId");
                return this;
            }

            public Builder setTime(long value) {
                message.time = value;
                return this;
            }

            public Builder setRead(boolean value) {
                message.read = value;
                return this;
            }

            public Builder setChatMessage(ChatMessage value) {
                message.chatMessage = requireValue(value, "chatMessage");
                return this;
            }

            public Builder setChatMessage(ChatMessage.Builder value) {
                message.chatMessage = value.build();
                return this;
            }

            public Builder setFavMessage(FavMessage value) {
                message.favMessage = requireValue(value, "favMessage");
                return this;
            }

            public Builder setFavMessage(FavMessage.Builder value) {
                message.favMessage = value.build();
                return this;
            }

            public Builder setFollowMessage(FollowMessage value) {
                message.followMessage = requireValue(value, "followMessage");
                return this;
            }

            public Builder setFollowMessage(FollowMessage.Builder value) {
                message.followMessage = value.build();
                return this;
            }

            public Builder setCommentMessage(CommentMessage value) {
                message.commentMessage = requireValue(value, "commentMessage");
                return this;
            }

            public Builder setCommentMessage(CommentMessage.Builder value) {
                message.commentMessage = value.build();
                return this;
            }

            public MessageInfo build() {
                return message.copy();
            }
        }
    }

    /** The song that a barrage comment is about. */
    public static final class MusicCommentResponse extends ProtoMessage {
        private Base.ResponseBase base;
        private Music.BarrageSongInfo songInfo;

        public Base.ResponseBase getBase() {
            return base == null ? new Base.ResponseBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public Music.BarrageSongInfo getSongInfo() {
            return songInfo == null ? new Music.BarrageSongInfo() : songInfo;
        }

        public boolean hasSongInfo() {
            return songInfo != null;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static MusicCommentResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new MusicCommentResponse(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeMessage(out, 2, songInfo);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.ResponseBase()); return true;
                case 2: songInfo = readMessage(in, new Music.BarrageSongInfo()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final MusicCommentResponse message = new MusicCommentResponse();

            public Builder setBase(Base.ResponseBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.ResponseBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder setSongInfo(Music.BarrageSongInfo value) {
                message.songInfo = requireValue(value, "songInfo");
                return this;
            }

            public Builder setSongInfo(Music.BarrageSongInfo.Builder value) {
                message.songInfo = value.build();
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public MusicCommentResponse build() {
                return message.copy();
            }
        }
    }

    /** Asks for the song of a barrage comment. */
    public static final class MusicCommentRequest extends ProtoMessage {
        private String mixSongId = "";

        public String getMixSongId() {
            return mixSongId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static MusicCommentRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new MusicCommentRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeString(out, 1, mixSongId);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: mixSongId = in.readString(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final MusicCommentRequest message = new MusicCommentRequest();

            public Builder setMixSongId(String value) {
                message.mixSongId = requireValue(value, "mixSongId");
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public MusicCommentRequest build() {
                return message.copy();
            }
        }
    }
}
