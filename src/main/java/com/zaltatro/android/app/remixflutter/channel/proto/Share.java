package com.zaltatro.android.app.remixflutter.channel.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The share messages of the Flutter channels: sharing an activity (a user's post about a song). */
public final class Share {

    private Share() {
    }

    /** Shares an activity: its text, colour, images, song and author, and its counts. */
    public static final class ShareActivityRequest extends ProtoMessage {
        private String color = "";
        private String image = "";
        private String songTitle = "";
        private String content = "";
        private List<String> covers = new ArrayList<>();
        private Music.SongInfoProto kgSong;
        private String userAvatar = "";
        private int favCount;
        private int commentCount;
        private long userId;
        private String objectId = "";
        private String nickName = "";
        private boolean hideSaveImage;
        private int isMixesMusician;

        public String getColor() {
            return color;
        }

        public String getImage() {
            return image;
        }

        public String getSongTitle() {
            return songTitle;
        }

        public String getContent() {
            return content;
        }

        public List<String> getCoversList() {
            return Collections.unmodifiableList(covers);
        }

        public int getCoversCount() {
            return covers.size();
        }

        public String getCovers(int index) {
            return covers.get(index);
        }

        public Music.SongInfoProto getKgSong() {
            return kgSong == null ? new Music.SongInfoProto() : kgSong;
        }

        public boolean hasKgSong() {
            return kgSong != null;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public int getFavCount() {
            return favCount;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public long getUserId() {
            return userId;
        }

        public String getObjectId() {
            return objectId;
        }

        public String getNickName() {
            return nickName;
        }

        public boolean getHideSaveImage() {
            return hideSaveImage;
        }

        public int getIsMixesMusician() {
            return isMixesMusician;
        }

        @Override
        protected void copyLists() {
            covers = copyOf(covers);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static ShareActivityRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new ShareActivityRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeString(out, 1, color);
            writeString(out, 2, image);
            writeString(out, 3, songTitle);
            writeString(out, 4, content);
            for (String value : covers) {
                out.writeString(5, value);
            }
            writeMessage(out, 6, kgSong);
            writeString(out, 7, userAvatar);
            writeInt(out, 8, favCount);
            writeInt(out, 9, commentCount);
            writeInt(out, 10, userId);
            writeString(out, 11, objectId);
            writeString(out, 12, nickName);
            writeBool(out, 13, hideSaveImage);
            writeInt(out, 14, isMixesMusician);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: color = in.readString(); return true;
                case 2: image = in.readString(); return true;
                case 3: songTitle = in.readString(); return true;
                case 4: content = in.readString(); return true;
                case 5: covers.add(in.readString()); return true;
                case 6: kgSong = readMessage(in, new Music.SongInfoProto()); return true;
                case 7: userAvatar = in.readString(); return true;
                case 8: favCount = (int) in.readInt64(); return true;
                case 9: commentCount = (int) in.readInt64(); return true;
                case 10: userId = in.readInt64(); return true;
                case 11: objectId = in.readString(); return true;
                case 12: nickName = in.readString(); return true;
                case 13: hideSaveImage = in.readBool(); return true;
                case 14: isMixesMusician = (int) in.readInt64(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final ShareActivityRequest message = new ShareActivityRequest();

            public Builder setColor(String value) {
                message.color = requireValue(value, "color");
                return this;
            }

            public Builder setImage(String value) {
                message.image = requireValue(value, "image");
                return this;
            }

            public Builder setSongTitle(String value) {
                message.songTitle = requireValue(value, "songTitle");
                return this;
            }

            public Builder setContent(String value) {
                message.content = requireValue(value, "content");
                return this;
            }

            public Builder addCovers(String value) {
                message.covers.add(requireValue(value, "covers"));
                return this;
            }

            public Builder addAllCovers(Iterable<? extends String> values) {
                for (String value : values) {
                    addCovers(value);
                }
                return this;
            }

            public Builder setKgSong(Music.SongInfoProto value) {
                message.kgSong = requireValue(value, "kgSong");
                return this;
            }

            public Builder setKgSong(Music.SongInfoProto.Builder value) {
                message.kgSong = value.build();
                return this;
            }

            public Builder setUserAvatar(String value) {
                message.userAvatar = requireValue(value, "userAvatar");
                return this;
            }

            public Builder setFavCount(int value) {
                message.favCount = value;
                return this;
            }

            public Builder setCommentCount(int value) {
                message.commentCount = value;
                return this;
            }

            public Builder setUserId(long value) {
                message.userId = value;
                return this;
            }

            public Builder setObjectId(String value) {
                message.objectId = requireValue(value, "objectId");
                return this;
            }

            public Builder setNickName(String value) {
                message.nickName = requireValue(value, "nickName");
                return this;
            }

            public Builder setHideSaveImage(boolean value) {
                message.hideSaveImage = value;
                return this;
            }

            public Builder setIsMixesMusician(int value) {
                message.isMixesMusician = value;
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public ShareActivityRequest build() {
                return message.copy();
            }
        }
    }
}
