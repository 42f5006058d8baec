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
 * The music messages of the Flutter channels: a playlist (PlaylistInfo, with its tags), a song
 * (SongInfoProto, with its album and singers), and the request and response of a playlist's
 * detail.
 */
public final class Music {

    private Music() {
    }

    /** A tag of a playlist. */
    public static final class PlaylistTag extends ProtoMessage {
        private int id;
        private String name = "";

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeInt(out, 1, id);
            writeString(out, 2, name);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1:
                    id = (int) in.readInt64();
                    return true;
                case 2:
                    name = in.readString();
                    return true;
                default:
                    return false;
            }
        }

        public static final class Builder {
            private final PlaylistTag message = new PlaylistTag();

            public Builder setId(int value) {
                message.id = value;
                return this;
            }

            public Builder setName(String value) {
                message.name = requireValue(value, "name");
                return this;
            }

            public PlaylistTag build() {
                return message.copy();
            }
        }
    }

    /** A playlist: its names, ids, counts, flags and tags. */
    public static final class PlaylistInfo extends ProtoMessage {
        private String name = "";
        private int type;
        private int source;
        private long listCreateUserId;
        private long listCreateListId;
        private String listCreateGid = "";
        private String globalCollectionId = "";
        private int id;
        private int listId;
        private String cover = "";
        private int count;
        private String intro = "";
        private boolean isCustomPic;
        private boolean isDel;
        private boolean isDrop;
        private boolean isFeatured;
        private boolean isPrivate;
        private int listVer;
        private int sort;
        private int pubType;
        private int status;
        private String userAvatar = "";
        private String listCreateUsername = "";
        private List<PlaylistTag> tag = new ArrayList<>();

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public int getSource() {
            return source;
        }

        public long getListCreateUserId() {
            return listCreateUserId;
        }

        public long getListCreateListId() {
            return listCreateListId;
        }

        public String getListCreateGid() {
            return listCreateGid;
        }

        public String getGlobalCollectionId() {
            return globalCollectionId;
        }

        public int getId() {
            return id;
        }

        public int getListId() {
            return listId;
        }

        public String getCover() {
            return cover;
        }

        public int getCount() {
            return count;
        }

        public String getIntro() {
            return intro;
        }

        public boolean getIsCustomPic() {
            return isCustomPic;
        }

        public boolean getIsDel() {
            return isDel;
        }

        public boolean getIsDrop() {
            return isDrop;
        }

        public boolean getIsFeatured() {
            return isFeatured;
        }

        public boolean getIsPrivate() {
            return isPrivate;
        }

        public int getListVer() {
            return listVer;
        }

        public int getSort() {
            return sort;
        }

        public int getPubType() {
            return pubType;
        }

        public int getStatus() {
            return status;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public String getListCreateUsername() {
            return listCreateUsername;
        }

        public List<PlaylistTag> getTagList() {
            return Collections.unmodifiableList(tag);
        }

        public int getTagCount() {
            return tag.size();
        }

        public static Builder newBuilder() {
            return new Builder(new PlaylistInfo());
        }

        public static PlaylistInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new PlaylistInfo(), data);
        }

        @Override
        protected void copyLists() {
            tag = copyOf(tag);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeString(out, 1, name);
            writeInt(out, 2, type);
            writeInt(out, 3, source);
            writeInt(out, 4, listCreateUserId);
            writeInt(out, 5, listCreateListId);
            writeString(out, 6, listCreateGid);
            writeString(out, 7, globalCollectionId);
            writeInt(out, 8, id);
            writeInt(out, 9, listId);
            writeString(out, 10, cover);
            writeInt(out, 11, count);
            writeString(out, 12, intro);
            writeBool(out, 13, isCustomPic);
            writeBool(out, 14, isDel);
            writeBool(out, 15, isDrop);
            writeBool(out, 16, isFeatured);
            writeBool(out, 17, isPrivate);
            writeInt(out, 18, listVer);
            writeInt(out, 19, sort);
            writeInt(out, 20, pubType);
            writeInt(out, 21, status);
            writeString(out, 22, userAvatar);
            writeString(out, 23, listCreateUsername);
            writeMessages(out, 24, tag);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: name = in.readString(); return true;
                case 2: type = (int) in.readInt64(); return true;
                case 3: source = (int) in.readInt64(); return true;
                case 4: listCreateUserId = in.readInt64(); return true;
                case 5: listCreateListId = in.readInt64(); return true;
                case 6: listCreateGid = in.readString(); return true;
                case 7: globalCollectionId = in.readString(); return true;
                case 8: id = (int) in.readInt64(); return true;
                case 9: listId = (int) in.readInt64(); return true;
                case 10: cover = in.readString(); return true;
                case 11: count = (int) in.readInt64(); return true;
                case 12: intro = in.readString(); return true;
                case 13: isCustomPic = in.readBool(); return true;
                case 14: isDel = in.readBool(); return true;
                case 15: isDrop = in.readBool(); return true;
                case 16: isFeatured = in.readBool(); return true;
                case 17: isPrivate = in.readBool(); return true;
                case 18: listVer = (int) in.readInt64(); return true;
                case 19: sort = (int) in.readInt64(); return true;
                case 20: pubType = (int) in.readInt64(); return true;
                case 21: status = (int) in.readInt64(); return true;
                case 22: userAvatar = in.readString(); return true;
                case 23: listCreateUsername = in.readString(); return true;
                case 24: this.tag.add(readMessage(in, new PlaylistTag())); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final PlaylistInfo message;

            Builder(PlaylistInfo message) {
                this.message = message;
            }

            public Builder setName(String value) {
                message.name = requireValue(value, "name");
                return this;
            }

            public Builder setType(int value) {
                message.type = value;
                return this;
            }

            public Builder setSource(int value) {
                message.source = value;
                return this;
            }

            public Builder setListCreateUserId(long value) {
                message.listCreateUserId = value;
                return this;
            }

            public Builder setListCreateListId(long value) {
                message.listCreateListId = value;
                return this;
            }

            public Builder setListCreateGid(String value) {
                message.listCreateGid = requireValue(value, "listCreateGid");
                return this;
            }

            public Builder setGlobalCollectionId(String value) {
                message.globalCollectionId = requireValue(value, "globalCollectionId");
                return this;
            }

            public Builder setId(int value) {
                message.id = value;
                return this;
            }

            public Builder setListId(int value) {
                message.listId = value;
                return this;
            }

            public Builder setCover(String value) {
                message.cover = requireValue(value, "cover");
                return this;
            }

            public Builder setCount(int value) {
                message.count = value;
                return this;
            }

            public Builder setIntro(String value) {
                message.intro = requireValue(value, "intro");
                return this;
            }

            public Builder setIsCustomPic(boolean value) {
                message.isCustomPic = value;
                return this;
            }

            public Builder setIsDel(boolean value) {
                message.isDel = value;
                return this;
            }

            public Builder setIsDrop(boolean value) {
                message.isDrop = value;
                return this;
            }

            public Builder setIsFeatured(boolean value) {
                message.isFeatured = value;
                return this;
            }

            public Builder setIsPrivate(boolean value) {
                message.isPrivate = value;
                return this;
            }

            public Builder setListVer(int value) {
                message.listVer = value;
                return this;
            }

            public Builder setSort(int value) {
                message.sort = value;
                return this;
            }

            public Builder setPubType(int value) {
                message.pubType = value;
                return this;
            }

            public Builder setStatus(int value) {
                message.status = value;
                return this;
            }

            public Builder setUserAvatar(String value) {
                message.userAvatar = requireValue(value, "userAvatar");
                return this;
            }

            public Builder setListCreateUsername(String value) {
                message.listCreateUsername = requireValue(value, "listCreateUsername");
                return this;
            }

            public Builder addTag(PlaylistTag value) {
                message.tag.add(requireValue(value, "tag"));
                return this;
            }

            public PlaylistInfo build() {
                return message.copy();
            }
        }
    }

    /** A song: its file, hashes, sizes, mv, album and singers. */
    public static final class SongInfoProto extends ProtoMessage {

        /** The album of a song. */
        public static final class AlbumInfo extends ProtoMessage {
            private long id;
            private String name = "";

            public long getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            @Override
            protected void writeFields(CodedOutputStream out) throws IOException {
                writeInt(out, 1, id);
                writeString(out, 2, name);
            }

            @Override
            protected boolean readField(CodedInputStream in, int tag) throws IOException {
                switch (fieldOf(tag)) {
                    case 1: id = in.readInt64(); return true;
                    case 2: name = in.readString(); return true;
                    default: return false;
                }
            }

            public static final class Builder {
                private final AlbumInfo message = new AlbumInfo();

                public Builder setId(long value) {
                    message.id = value;
                    return this;
                }

                public Builder setName(String value) {
                    message.name = requireValue(value, "name");
                    return this;
                }

                public AlbumInfo build() {
                    return message.copy();
                }
            }
        }

        /** A singer of a song. */
        public static final class SingerInfo extends ProtoMessage {
            private long id;
            private String name = "";

            public long getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            @Override
            protected void writeFields(CodedOutputStream out) throws IOException {
                writeInt(out, 1, id);
                writeString(out, 2, name);
            }

            @Override
            protected boolean readField(CodedInputStream in, int tag) throws IOException {
                switch (fieldOf(tag)) {
                    case 1: id = in.readInt64(); return true;
                    case 2: name = in.readString(); return true;
                    default: return false;
                }
            }

            public static final class Builder {
                private final SingerInfo message = new SingerInfo();

                public Builder setId(long value) {
                    message.id = value;
                    return this;
                }

                public Builder setName(String value) {
                    message.name = requireValue(value, "name");
                    return this;
                }

                public SingerInfo build() {
                    return message.copy();
                }
            }
        }

        private long fileid;
        private String name = "";
        private String hash = "";
        private long size;
        private long duration;
        private long albumId;
        private AlbumInfo albumInfo;
        private int bitrate;
        private int sort;
        private String mvhash = "";
        private int mvtype;
        private int mvtrack;
        private long mixId;
        private long audioId;
        private int rcflag;
        private String cover = "";
        private List<SingerInfo> singerInfo = new ArrayList<>();
        private int mediaPayType;
        private int mediaPrivilege;
        private String artistName = "";

        public long getFileid() {
            return fileid;
        }

        public String getName() {
            return name;
        }

        public String getHash() {
            return hash;
        }

        public long getSize() {
            return size;
        }

        public long getDuration() {
            return duration;
        }

        public long getAlbumId() {
            return albumId;
        }

        public AlbumInfo getAlbumInfo() {
            return albumInfo == null ? new AlbumInfo() : albumInfo;
        }

        public int getBitrate() {
            return bitrate;
        }

        public int getSort() {
            return sort;
        }

        public String getMvhash() {
            return mvhash;
        }

        public int getMvtype() {
            return mvtype;
        }

        public int getMvtrack() {
            return mvtrack;
        }

        public long getMixId() {
            return mixId;
        }

        public long getAudioId() {
            return audioId;
        }

        public int getRcflag() {
            return rcflag;
        }

        public String getCover() {
            return cover;
        }

        public List<SingerInfo> getSingerInfoList() {
            return Collections.unmodifiableList(singerInfo);
        }

        public int getSingerInfoCount() {
            return singerInfo.size();
        }

        public int getMediaPayType() {
            return mediaPayType;
        }

        public int getMediaPrivilege() {
            return mediaPrivilege;
        }

        public String getArtistName() {
            return artistName;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static SongInfoProto parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new SongInfoProto(), data);
        }

        @Override
        protected void copyLists() {
            singerInfo = copyOf(singerInfo);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeInt(out, 1, fileid);
            writeString(out, 2, name);
            writeString(out, 3, hash);
            writeInt(out, 4, size);
            writeInt(out, 5, duration);
            writeInt(out, 6, albumId);
            writeMessage(out, 7, albumInfo);
            writeInt(out, 8, bitrate);
            writeInt(out, 9, sort);
            writeString(out, 10, mvhash);
            writeInt(out, 11, mvtype);
            writeInt(out, 12, mvtrack);
            writeInt(out, 13, mixId);
            writeInt(out, 14, audioId);
            writeInt(out, 15, rcflag);
            writeString(out, 16, cover);
            writeMessages(out, 17, singerInfo);
            writeInt(out, 18, mediaPayType);
            writeInt(out, 19, mediaPrivilege);
            writeString(out, 20, artistName);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: fileid = in.readInt64(); return true;
                case 2: name = in.readString(); return true;
                case 3: hash = in.readString(); return true;
                case 4: size = in.readInt64(); return true;
                case 5: duration = in.readInt64(); return true;
                case 6: albumId = in.readInt64(); return true;
                case 7: albumInfo = readMessage(in, new AlbumInfo()); return true;
                case 8: bitrate = (int) in.readInt64(); return true;
                case 9: sort = (int) in.readInt64(); return true;
                case 10: mvhash = in.readString(); return true;
                case 11: mvtype = (int) in.readInt64(); return true;
                case 12: mvtrack = (int) in.readInt64(); return true;
                case 13: mixId = in.readInt64(); return true;
                case 14: audioId = in.readInt64(); return true;
                case 15: rcflag = (int) in.readInt64(); return true;
                case 16: cover = in.readString(); return true;
                case 17: singerInfo.add(readMessage(in, new SingerInfo())); return true;
                case 18: mediaPayType = (int) in.readInt64(); return true;
                case 19: mediaPrivilege = (int) in.readInt64(); return true;
                case 20: artistName = in.readString(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final SongInfoProto message = new SongInfoProto();

            public Builder setFileid(long value) {
                message.fileid = value;
                return this;
            }

            public Builder setName(String value) {
                message.name = requireValue(value, "name");
                return this;
            }

            public Builder setHash(String value) {
                message.hash = requireValue(value, "hash");
                return this;
            }

            public Builder setSize(long value) {
                message.size = value;
                return this;
            }

            public Builder setDuration(long value) {
                message.duration = value;
                return this;
            }

            public Builder setAlbumId(long value) {
                message.albumId = value;
                return this;
            }

            public Builder setAlbumInfo(AlbumInfo value) {
                message.albumInfo = requireValue(value, "albumInfo");
                return this;
            }

            public Builder setAlbumInfo(AlbumInfo.Builder value) {
                message.albumInfo = value.build();
                return this;
            }

            /** The bit rate is an int32 field; the song's long bit rate is narrowed to it. */
            public Builder setBitrate(long value) {
                message.bitrate = (int) value;
                return this;
            }

            public Builder setSort(int value) {
                message.sort = value;
                return this;
            }

            public Builder setMvhash(String value) {
                message.mvhash = requireValue(value, "mvhash");
                return this;
            }

            public Builder setMvtype(int value) {
                message.mvtype = value;
                return this;
            }

            public Builder setMvtrack(int value) {
                message.mvtrack = value;
                return this;
            }

            public Builder setMixId(long value) {
                message.mixId = value;
                return this;
            }

            public Builder setAudioId(long value) {
                message.audioId = value;
                return this;
            }

            public Builder setRcflag(int value) {
                message.rcflag = value;
                return this;
            }

            public Builder setCover(String value) {
                message.cover = requireValue(value, "cover");
                return this;
            }

            public Builder addSingerInfo(SingerInfo value) {
                message.singerInfo.add(requireValue(value, "singerInfo"));
                return this;
            }

            public Builder addSingerInfo(SingerInfo.Builder value) {
                message.singerInfo.add(value.build());
                return this;
            }

            public Builder setMediaPayType(int value) {
                message.mediaPayType = value;
                return this;
            }

            public Builder setMediaPrivilege(int value) {
                message.mediaPrivilege = value;
                return this;
            }

            public Builder setArtistName(String value) {
                message.artistName = requireValue(value, "artistName");
                return this;
            }

            public SongInfoProto build() {
                return message.copy();
            }
        }
    }

    /** Asks for a playlist's detail, by its global collection id or by its local id. */
    public static final class PlaylistDetailRequest extends ProtoMessage {

        /** Which id the request carries. */
        public enum IdCase {
            GLOBALID, LOCALID, ID_NOT_SET
        }

        private IdCase idCase = IdCase.ID_NOT_SET;
        private String globalId = "";
        private long localId;

        public IdCase getIdCase() {
            return idCase;
        }

        public String getGlobalId() {
            return idCase == IdCase.GLOBALID ? globalId : "";
        }

        public long getLocalId() {
            return idCase == IdCase.LOCALID ? localId : 0L;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static PlaylistDetailRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new PlaylistDetailRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            if (idCase == IdCase.GLOBALID) {
                out.writeString(1, globalId);
            } else if (idCase == IdCase.LOCALID) {
                out.writeInt64(2, localId);
            }
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1:
                    globalId = in.readString();
                    idCase = IdCase.GLOBALID;
                    return true;
                case 2:
                    localId = in.readInt64();
                    idCase = IdCase.LOCALID;
                    return true;
                default:
                    return false;
            }
        }

        public static final class Builder {
            private final PlaylistDetailRequest message = new PlaylistDetailRequest();

            public Builder setGlobalId(String value) {
                message.globalId = requireValue(value, "globalId");
                message.idCase = IdCase.GLOBALID;
                return this;
            }

            public Builder setLocalId(long value) {
                message.localId = value;
                message.idCase = IdCase.LOCALID;
                return this;
            }

            public PlaylistDetailRequest build() {
                return message.copy();
            }
        }
    }

    /** A playlist's detail: the playlist, its songs and the response's base. */
    public static final class PlaylistDetailResponse extends ProtoMessage {
        private PlaylistInfo playlist;
        private List<SongInfoProto> songs = new ArrayList<>();
        private Base.ResponseBase base;

        public PlaylistInfo getPlaylist() {
            return playlist == null ? new PlaylistInfo() : playlist;
        }

        public List<SongInfoProto> getSongsList() {
            return Collections.unmodifiableList(songs);
        }

        public int getSongsCount() {
            return songs.size();
        }

        public Base.ResponseBase getBase() {
            return base == null ? Base.ResponseBase.newBuilder().build() : base;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static PlaylistDetailResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new PlaylistDetailResponse(), data);
        }

        @Override
        protected void copyLists() {
            songs = copyOf(songs);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, playlist);
            writeMessages(out, 2, songs);
            writeMessage(out, 3, base);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: playlist = readMessage(in, new PlaylistInfo()); return true;
                case 2: songs.add(readMessage(in, new SongInfoProto())); return true;
                case 3: base = readMessage(in, Base.ResponseBase.newBuilder().build()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final PlaylistDetailResponse message = new PlaylistDetailResponse();

            public Builder setPlaylist(PlaylistInfo value) {
                message.playlist = requireValue(value, "playlist");
                return this;
            }

            public Builder setPlaylist(PlaylistInfo.Builder value) {
                message.playlist = value.build();
                return this;
            }

            /** A builder of the playlist set so far (an empty one if none is), to change and set again. */
            public PlaylistInfo.Builder getPlaylistBuilder() {
                return new PlaylistInfo.Builder(message.getPlaylist().<PlaylistInfo>copy());
            }

            public Builder addSongs(SongInfoProto value) {
                message.songs.add(requireValue(value, "songs"));
                return this;
            }

            public Builder setBase(Base.ResponseBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public PlaylistDetailResponse build() {
                return message.copy();
            }
        }
    }

    /** Adds songs to a playlist. */
    public static final class CollectMusicListRequest extends ProtoMessage {
        private Base.RequestBase base;
        private PlaylistInfo playlist;
        private List<SongInfoProto> songs = new ArrayList<>();

        public Base.RequestBase getBase() {
            return base == null ? new Base.RequestBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public PlaylistInfo getPlaylist() {
            return playlist == null ? new PlaylistInfo() : playlist;
        }

        public boolean hasPlaylist() {
            return playlist != null;
        }

        public List<SongInfoProto> getSongsList() {
            return Collections.unmodifiableList(songs);
        }

        public int getSongsCount() {
            return songs.size();
        }

        public SongInfoProto getSongs(int index) {
            return songs.get(index);
        }

        @Override
        protected void copyLists() {
            songs = copyOf(songs);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static CollectMusicListRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new CollectMusicListRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeMessage(out, 2, playlist);
            writeMessages(out, 3, songs);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.RequestBase()); return true;
                case 2: playlist = readMessage(in, new PlaylistInfo()); return true;
                case 3: songs.add(readMessage(in, new SongInfoProto())); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final CollectMusicListRequest message = new CollectMusicListRequest();

            public Builder setBase(Base.RequestBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.RequestBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder setPlaylist(PlaylistInfo value) {
                message.playlist = requireValue(value, "playlist");
                return this;
            }

            public Builder setPlaylist(PlaylistInfo.Builder value) {
                message.playlist = value.build();
                return this;
            }

            public Builder addSongs(SongInfoProto value) {
                message.songs.add(requireValue(value, "songs"));
                return this;
            }

            public Builder addAllSongs(Iterable<? extends SongInfoProto> values) {
                for (SongInfoProto value : values) {
                    addSongs(value);
                }
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public CollectMusicListRequest build() {
                return message.copy();
            }
        }
    }

    /** Creates a playlist (isCreate) or saves the edit of one: its name, intro, cover, tags and songs. */
    public static final class SaveEditPlaylistRequest extends ProtoMessage {
        private Base.RequestBase base;
        private long localId;
        private boolean isCreate;
        private String name = "";
        private String intro = "";
        private String cover = "";
        private List<PlaylistTag> tags = new ArrayList<>();
        private List<SongInfoProto> songList = new ArrayList<>();

        public Base.RequestBase getBase() {
            return base == null ? new Base.RequestBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public long getLocalId() {
            return localId;
        }

        public boolean getIsCreate() {
            return isCreate;
        }

        public String getName() {
            return name;
        }

        public String getIntro() {
            return intro;
        }

        public String getCover() {
            return cover;
        }

        public List<PlaylistTag> getTagsList() {
            return Collections.unmodifiableList(tags);
        }

        public int getTagsCount() {
            return tags.size();
        }

        public PlaylistTag getTags(int index) {
            return tags.get(index);
        }

        public List<SongInfoProto> getSongListList() {
            return Collections.unmodifiableList(songList);
        }

        public int getSongListCount() {
            return songList.size();
        }

        public SongInfoProto getSongList(int index) {
            return songList.get(index);
        }

        @Override
        protected void copyLists() {
            tags = copyOf(tags);
            songList = copyOf(songList);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static SaveEditPlaylistRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new SaveEditPlaylistRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeInt(out, 2, localId);
            writeBool(out, 3, isCreate);
            writeString(out, 4, name);
            writeString(out, 5, intro);
            writeString(out, 6, cover);
            writeMessages(out, 7, tags);
            writeMessages(out, 8, songList);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.RequestBase()); return true;
                case 2: localId = in.readInt64(); return true;
                case 3: isCreate = in.readBool(); return true;
                case 4: name = in.readString(); return true;
                case 5: intro = in.readString(); return true;
                case 6: cover = in.readString(); return true;
                case 7: tags.add(readMessage(in, new PlaylistTag())); return true;
                case 8: songList.add(readMessage(in, new SongInfoProto())); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final SaveEditPlaylistRequest message = new SaveEditPlaylistRequest();

            public Builder setBase(Base.RequestBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.RequestBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder setLocalId(long value) {
                message.localId = value;
                return this;
            }

            public Builder setIsCreate(boolean value) {
                message.isCreate = value;
                return this;
            }

            public Builder setName(String value) {
                message.name = requireValue(value, "name");
                return this;
            }

            public Builder setIntro(String value) {
                message.intro = requireValue(value, "intro");
                return this;
            }

            public Builder setCover(String value) {
                message.cover = requireValue(value, "cover");
                return this;
            }

            public Builder addTags(PlaylistTag value) {
                message.tags.add(requireValue(value, "tags"));
                return this;
            }

            public Builder addAllTags(Iterable<? extends PlaylistTag> values) {
                for (PlaylistTag value : values) {
                    addTags(value);
                }
                return this;
            }

            public Builder addSongList(SongInfoProto value) {
                message.songList.add(requireValue(value, "songList"));
                return this;
            }

            public Builder addAllSongList(Iterable<? extends SongInfoProto> values) {
                for (SongInfoProto value : values) {
                    addSongList(value);
                }
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public SaveEditPlaylistRequest build() {
                return message.copy();
            }
        }
    }

    /** The songs of a playlist in their new order, or the songs to delete from it. */
    public static final class ReorderPlaylistSongRequest extends ProtoMessage {
        private Base.RequestBase base;
        private long localId;
        private List<String> songIds = new ArrayList<>();

        public Base.RequestBase getBase() {
            return base == null ? new Base.RequestBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public long getLocalId() {
            return localId;
        }

        public List<String> getSongIdsList() {
            return Collections.unmodifiableList(songIds);
        }

        public int getSongIdsCount() {
            return songIds.size();
        }

        public String getSongIds(int index) {
            return songIds.get(index);
        }

        @Override
        protected void copyLists() {
            songIds = copyOf(songIds);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static ReorderPlaylistSongRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new ReorderPlaylistSongRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeInt(out, 2, localId);
            for (String value : songIds) {
                out.writeString(3, value);
            }
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.RequestBase()); return true;
                case 2: localId = in.readInt64(); return true;
                case 3: songIds.add(in.readString()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final ReorderPlaylistSongRequest message = new ReorderPlaylistSongRequest();

            public Builder setBase(Base.RequestBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.RequestBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder setLocalId(long value) {
                message.localId = value;
                return this;
            }

            public Builder addSongIds(String value) {
                message.songIds.add(requireValue(value, "songIds"));
                return this;
            }

            public Builder addAllSongIds(Iterable<? extends String> values) {
                for (String value : values) {
                    addSongIds(value);
                }
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public ReorderPlaylistSongRequest build() {
                return message.copy();
            }
        }
    }

    /** Uploads songs of a playlist to the cloud. */
    public static final class AddPlaylistSongRequest extends ProtoMessage {
        private Base.RequestBase base;
        private long localId;
        private List<SongInfoProto> songList = new ArrayList<>();

        public Base.RequestBase getBase() {
            return base == null ? new Base.RequestBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public long getLocalId() {
            return localId;
        }

        public List<SongInfoProto> getSongListList() {
            return Collections.unmodifiableList(songList);
        }

        public int getSongListCount() {
            return songList.size();
        }

        public SongInfoProto getSongList(int index) {
            return songList.get(index);
        }

        @Override
        protected void copyLists() {
            songList = copyOf(songList);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static AddPlaylistSongRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new AddPlaylistSongRequest(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeInt(out, 2, localId);
            writeMessages(out, 3, songList);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.RequestBase()); return true;
                case 2: localId = in.readInt64(); return true;
                case 3: songList.add(readMessage(in, new SongInfoProto())); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final AddPlaylistSongRequest message = new AddPlaylistSongRequest();

            public Builder setBase(Base.RequestBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.RequestBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder setLocalId(long value) {
                message.localId = value;
                return this;
            }

            public Builder addSongList(SongInfoProto value) {
                message.songList.add(requireValue(value, "songList"));
                return this;
            }

            public Builder addAllSongList(Iterable<? extends SongInfoProto> values) {
                for (SongInfoProto value : values) {
                    addSongList(value);
                }
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public AddPlaylistSongRequest build() {
                return message.copy();
            }
        }
    }

    /** A list of playlists. */
    public static final class PlaylistListResponse extends ProtoMessage {
        private Base.ResponseBase base;
        private List<PlaylistInfo> playlists = new ArrayList<>();

        public Base.ResponseBase getBase() {
            return base == null ? new Base.ResponseBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public List<PlaylistInfo> getPlaylistsList() {
            return Collections.unmodifiableList(playlists);
        }

        public int getPlaylistsCount() {
            return playlists.size();
        }

        public PlaylistInfo getPlaylists(int index) {
            return playlists.get(index);
        }

        @Override
        protected void copyLists() {
            playlists = copyOf(playlists);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static PlaylistListResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new PlaylistListResponse(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeMessages(out, 2, playlists);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.ResponseBase()); return true;
                case 2: playlists.add(readMessage(in, new PlaylistInfo())); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final PlaylistListResponse message = new PlaylistListResponse();

            public Builder setBase(Base.ResponseBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.ResponseBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder addPlaylists(PlaylistInfo value) {
                message.playlists.add(requireValue(value, "playlists"));
                return this;
            }

            public Builder addAllPlaylists(Iterable<? extends PlaylistInfo> values) {
                for (PlaylistInfo value : values) {
                    addPlaylists(value);
                }
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public PlaylistListResponse build() {
                return message.copy();
            }
        }
    }

    /** The cover uploaded for a playlist. */
    public static final class UploadSpecialCoverResponse extends ProtoMessage {
        private Base.ResponseBase base;
        private String cover = "";

        public Base.ResponseBase getBase() {
            return base == null ? new Base.ResponseBase() : base;
        }

        public boolean hasBase() {
            return base != null;
        }

        public String getCover() {
            return cover;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static UploadSpecialCoverResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new UploadSpecialCoverResponse(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, base);
            writeString(out, 2, cover);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: base = readMessage(in, new Base.ResponseBase()); return true;
                case 2: cover = in.readString(); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final UploadSpecialCoverResponse message = new UploadSpecialCoverResponse();

            public Builder setBase(Base.ResponseBase value) {
                message.base = requireValue(value, "base");
                return this;
            }

            public Builder setBase(Base.ResponseBase.Builder value) {
                message.base = value.build();
                return this;
            }

            public Builder setCover(String value) {
                message.cover = requireValue(value, "cover");
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public UploadSpecialCoverResponse build() {
                return message.copy();
            }
        }
    }

    /** The song of a barrage comment. */
    public static final class BarrageSongInfo extends ProtoMessage {
        /** The album of the song. */
        public static final class AlbumInfo extends ProtoMessage {
            private String id = "";
            private int category;
            private String name = "";

            public String getId() {
                return id;
            }

            public int getCategory() {
                return category;
            }

            public String getName() {
                return name;
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public static AlbumInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
                return mergeFrom(new AlbumInfo(), data);
            }

            @Override
            protected void writeFields(CodedOutputStream out) throws IOException {
                writeString(out, 1, id);
                writeInt(out, 2, category);
                writeString(out, 3, name);
            }

            @Override
            protected boolean readField(CodedInputStream in, int tag) throws IOException {
                switch (fieldOf(tag)) {
                    case 1: id = in.readString(); return true;
                    case 2: category = (int) in.readInt64(); return true;
                    case 3: name = in.readString(); return true;
                    default: return false;
                }
            }

            public static final class Builder {
                private final AlbumInfo message = new AlbumInfo();

                public Builder setId(String value) {
                    message.id = requireValue(value, "id");
                    return this;
                }

                public Builder setCategory(int value) {
                    message.category = value;
                    return this;
                }

                public Builder setName(String value) {
                    message.name = requireValue(value, "name");
                    return this;
                }

                /** Reads the fields of the bytes into the message being built. */
                public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                    ProtoMessage.mergeFrom(message, data);
                    return this;
                }

                public AlbumInfo build() {
                    return message.copy();
                }
            }
        }

        private String cover = "";
        private long audioId;
        private long mixId;
        private String artistName = "";
        private long duration;
        private String albumId = "";
        private String hash = "";
        private String name = "";
        private long size;
        private BarrageSongInfo.AlbumInfo albumInfo;

        public String getCover() {
            return cover;
        }

        public long getAudioId() {
            return audioId;
        }

        public long getMixId() {
            return mixId;
        }

        public String getArtistName() {
            return artistName;
        }

        public long getDuration() {
            return duration;
        }

        public String getAlbumId() {
            return albumId;
        }

        public String getHash() {
            return hash;
        }

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        public BarrageSongInfo.AlbumInfo getAlbumInfo() {
            return albumInfo == null ? new BarrageSongInfo.AlbumInfo() : albumInfo;
        }

        public boolean hasAlbumInfo() {
            return albumInfo != null;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static BarrageSongInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return mergeFrom(new BarrageSongInfo(), data);
        }

        @Override
        protected void writeFields(CodedOutputStream out) throws IOException {
            writeString(out, 1, cover);
            writeInt(out, 2, audioId);
            writeInt(out, 3, mixId);
            writeString(out, 4, artistName);
            writeInt(out, 5, duration);
            writeString(out, 6, albumId);
            writeString(out, 7, hash);
            writeString(out, 8, name);
            writeInt(out, 9, size);
            writeMessage(out, 10, albumInfo);
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            switch (fieldOf(tag)) {
                case 1: cover = in.readString(); return true;
                case 2: audioId = in.readInt64(); return true;
                case 3: mixId = in.readInt64(); return true;
                case 4: artistName = in.readString(); return true;
                case 5: duration = in.readInt64(); return true;
                case 6: albumId = in.readString(); return true;
                case 7: hash = in.readString(); return true;
                case 8: name = in.readString(); return true;
                case 9: size = in.readInt64(); return true;
                case 10: albumInfo = readMessage(in, new BarrageSongInfo.AlbumInfo()); return true;
                default: return false;
            }
        }

        public static final class Builder {
            private final BarrageSongInfo message = new BarrageSongInfo();

            public Builder setCover(String value) {
                message.cover = requireValue(value, "cover");
                return this;
            }

            public Builder setAudioId(long value) {
                message.audioId = value;
                return this;
            }

            public Builder setMixId(long value) {
                message.mixId = value;
                return this;
            }

            public Builder setArtistName(String value) {
                message.artistName = requireValue(value, "artistName");
                return this;
            }

            public Builder setDuration(long value) {
                message.duration = value;
                return this;
            }

            public Builder setAlbumId(String value) {
                message.albumId = requireValue(value, "albumId");
                return this;
            }

            public Builder setHash(String value) {
                message.hash = requireValue(value, "hash");
                return this;
            }

            public Builder setName(String value) {
                message.name = requireValue(value, "name");
                return this;
            }

            public Builder setSize(long value) {
                message.size = value;
                return this;
            }

            public Builder setAlbumInfo(BarrageSongInfo.AlbumInfo value) {
                message.albumInfo = requireValue(value, "albumInfo");
                return this;
            }

            public Builder setAlbumInfo(BarrageSongInfo.AlbumInfo.Builder value) {
                message.albumInfo = value.build();
                return this;
            }

            /** Reads the fields of the bytes into the message being built. */
            public Builder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
                ProtoMessage.mergeFrom(message, data);
                return this;
            }

            public BarrageSongInfo build() {
                return message.copy();
            }
        }
    }
}
