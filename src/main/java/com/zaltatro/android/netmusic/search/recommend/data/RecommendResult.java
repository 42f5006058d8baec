/*
 * Parses recommendation JSON into a result that holds the status, the error code and one section
 * per element of the data array. Each section gets its flags, its cover song names, the songs
 * flattened from nested groups and the videos read into MV objects. parse returns null on any
 * exception, even after some sections are parsed. When data is missing or empty, it returns a
 * result whose sections stay null. The path argument is prefixed to the source of every KGSong and
 * MV, and in image URLs the first parser replaces "{size}" with "240".
 */
package com.zaltatro.android.netmusic.search.recommend.data;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索推荐类
 */
public class RecommendResult {
    private int status;
    private int errorCode;
    /**
     * This stays null when data is missing or empty; otherwise it holds one entry per data
     * element, in order.
     */
    private List<RecommendSection> sections;


    public int getStatus() {
        return status;
    }

    public List<RecommendSection> getSections() {
        return sections;
    }

    public void setSections(List<RecommendSection> sections) {
        this.sections = sections;
    }


    public static RecommendResult parse(String json, String path) {
        try {
            RecommendResult result = new RecommendResult();
            JSONObject jsonObject = new JSONObject(json);
            result.status = jsonObject.optInt("status");
            result.errorCode = jsonObject.optInt("error_code");
            JSONArray data = jsonObject.optJSONArray("data");
            // Status and error code are already set, so the caller can still read them with no
            // sections.
            if (data == null || data.length() == 0) {
                return result;
            }

            List<RecommendSection> sections = new ArrayList<>();
            result.setSections(sections);

            for (int i = 0; i < data.length(); i++) {
                // 遍历每组数据，即每组推荐
                RecommendSection section = new RecommendSection();

                // getJSONObject throws when an element is not an object, which makes the whole
                // parse return null.
                JSONObject dataElement = data.getJSONObject(i);

                section.albumAudioId = dataElement.optString("album_audio_id");
                section.officialMv = dataElement.optInt("official_mv");
                section.inofficialMv = dataElement.optInt("inofficial_mv");
                section.otherAudioGroupSong = dataElement.optInt("other_audio_group_song");
                section.otherScidAudioGroupSong = dataElement.optInt("other_scid_audio_group_song");
                section.recommendType = dataElement.optInt("recommend_type");

                // 翻唱信息
                List<String> coverSong = new ArrayList<>();
                final JSONArray coverSongArr = dataElement.optJSONArray("cover_song");
                if (coverSongArr != null && coverSongArr.length() > 0) {
                    for (int j = 0; j < coverSongArr.length(); j++) {
                        // optString turns non-string items into text and gives "" for null
                        // entries.
                        coverSong.add(coverSongArr.optString(j));
                    }
                }
                section.coverSongs = coverSong;

                // 歌曲部分
                parseSongs(section, dataElement, path);

                // 解析MV
                parseVideos(section, dataElement, path);

                sections.add(section);
            }

            return result;
        } catch (Exception e) {
            DebugLog.e(e);
            e.printStackTrace();
            // Any exception, including a missing audio_info in parseSongs, discards all sections
            // parsed so far.
            return null;
        }
    }

    /**
     * section.videos stays null when the video array is missing or empty, and entries that are not
     * objects are skipped.
     */
    private static void parseVideos(RecommendSection section, JSONObject bean, String path) throws JSONException {
        JSONArray video = bean.optJSONArray("video");
        if (video == null || video.length() == 0) {
            return;
        }

        List<MV> videos = new ArrayList<>();
        for (int k = 0; k < video.length(); k++) {
            JSONObject videoBean = video.optJSONObject(k);
            if (videoBean == null) {
                continue;
            }
            // With path "/search", every video's source becomes "/search/无版权弹窗".
            MV mv = new MV(path + "/无版权弹窗");
            //视频id
            mv.setStatus(videoBean.optInt("mv_id"));
            //视频hash
            mv.setSingerName(videoBean.optString("mkv_sd_hash"));
            //视频名字
            mv.setGenreValue(videoBean.optString("video_name"));
            //up主
            mv.setSongName(videoBean.optString("author_name"));
            //视频介绍
            String intro = videoBean.optString("intro");
            mv.setCategory(intro);
            // The intro is stored in both fields.
            mv.setAlbum(intro);

            //封面
            String coverImg = videoBean.optString("hdpic");
            if (!TextUtils.isEmpty(coverImg) && coverImg.contains("{size}")) {
                // For example, ".../{size}/a.jpg" becomes ".../240/a.jpg", and the result is
                // stored in both the file name and the thumbnail.
                coverImg = coverImg.replace("{size}", "240");
            }
            mv.setFileName(coverImg);
            mv.setThumbnail(coverImg);
            //视频码率
            mv.setHashSd(videoBean.optString("sd_hash"));
            mv.setSizeSd(videoBean.optInt("sd_filesize"));
            mv.setBitrateSd(videoBean.optInt("sd_bitrate"));

            //清晰度
            mv.setHashHdLow(videoBean.optString("qhd_hash"));
            mv.setSizeHd(videoBean.optInt("qhd_filesize"));
            mv.setBitrateHdValue(videoBean.optInt("qhd_bitrate"));

            mv.setUrlSq(videoBean.optString("hd_hash"));
            mv.setSizeUrl(videoBean.optInt("hd_filesize"));
            mv.setBitrateHd(videoBean.optInt("hd_bitrate"));

            //超清
            mv.setHashLqValue(videoBean.optString("fhd_hash"));
            mv.setSizeLq(videoBean.optInt("fhd_filesize"));
            mv.setBitrateLq(videoBean.optInt("fhd_bitrate"));

            mv.setRemark(videoBean.optString("remark"));

            // history_heat and user_id are read as longs into these fields, and optLong gives 0
            // when a key is missing.
            mv.setAddedTime(videoBean.optLong("history_heat"));
            mv.setFileSize(videoBean.optLong("user_id"));
            //修正风格
            String genre = mv.getGenreValue();
            if (!TextUtils.isEmpty(mv.getRemark())) {
                // With video name "Live" and remark "HD", the genre becomes "Live(HD)"; a missing
                // remark reads as "" and keeps the name alone.
                genre = mv.getGenreValue() + "(" + mv.getRemark() + ")";
            }
            mv.setGenre(genre);
            // The flag is true only when is_short is exactly 4.
            mv.setDownloaded(videoBean.optInt("is_short") == 4);

            videos.add(mv);
        }

        section.videos = videos;
    }

    private static void parseSongs(RecommendSection section, JSONObject bean, String path) throws JSONException {
        // "song" is an array of arrays, and the groups are flattened in order into one list.
        JSONArray songs = bean.optJSONArray("song");
        if (songs == null || songs.length() == 0) {
            return;
        }

        List<KGSong> songList = new ArrayList<>();
        for (int snum = 0; snum < songs.length(); snum++) {
            JSONArray group = songs.optJSONArray(snum);
            if (group == null || group.length() == 0) {
                continue;
            }

            for (int j = 0; j < group.length(); j++) {
                JSONObject songBean = group.optJSONObject(j);
                if (songBean == null) {
                    continue;
                }

                // audio_info is required, and its absence throws out of parse, while album_info
                // may be missing.
                JSONObject audioInfo = songBean.getJSONObject("audio_info");
                JSONObject albumInfo = songBean.optJSONObject("album_info");

                KGSong song = new KGSong(path + "/无版权弹窗");

                song.setSourceType("3");
                String name = songBean.optString("songname");
                if (TextUtils.isEmpty(name)) {
                    // ori_audio_name is used only when songname is missing or empty.
                    name = songBean.optString("ori_audio_name");
                }

                //修饰名
                name = StringUtils.formatSongName(name);
                String singer = songBean.optString("author_name");
                song.setSingerName(singer);

                // Singer "A" and name "B" give "A - B" for both the display name and the full
                // name.
                String full = singer + " - " + name;
                song.setDisplayName(full);
                song.setFullName(full);

                song.setAlbumAudioId(songBean.optLong("album_audio_id"));
                song.setExtName(songBean.optString("extname"));
                song.setAudioId(songBean.optLong("audio_id"));

                song.setRemark(songBean.optString("remark"));
                song.setPrivileges(audioInfo.optInt("privilege_128"), audioInfo.optInt("privilege_320"), audioInfo.optInt("privilege_flac"));

                song.setBitrate(audioInfo.optInt("bitrate"));
                // A missing old_cpy becomes -1 rather than 0.
                song.setOldCpy(audioInfo.optInt("old_cpy", -1));
                song.setPayType(audioInfo.optInt("pay_type"));

                // 文件大小
                song.setM4aSize(audioInfo.optInt("m4afilesize"));
                song.setHashValue(audioInfo.optString("hash"));
                song.setSize(audioInfo.optLong("filesize"));
                song.setHqHash(audioInfo.optString("hash_320"));
                song.setHqSize(audioInfo.optInt("filesize_320"));
                song.setSqHash(audioInfo.optString("hash_flac"));
                song.setSqSize(audioInfo.optInt("filesize_flac"));

                song.setMvHash(audioInfo.optString("mvhash"));

                song.setFromType(300);
                song.setFeeType(audioInfo.optInt("feetype"));
                song.setTopic(audioInfo.optString("topic"));

                String imgUrl = null;
                if (albumInfo != null) {
                    song.setAlbumName(albumInfo.optString("album_name"));
                    //封面
                    imgUrl = albumInfo.optString("sizable_cover");
                    if (!TextUtils.isEmpty(imgUrl)) {
                        if (imgUrl.contains("{size}")) {
                            imgUrl = imgUrl.replace("{size}", "240");
                        }
                    }
                }

                // The image falls back from the album's sizable_cover to the first author's
                // sizable_avatar and finally to the literal "album".
                if (TextUtils.isEmpty(imgUrl)) {
                    // 从authors中取图片
                    JSONArray authors = songBean.optJSONArray("authors");
                    if (authors != null && authors.length() > 0) {
                        JSONObject authorObj = authors.optJSONObject(0);
                        if (authorObj != null) {
                            imgUrl = authorObj.optString("sizable_avatar");
                            if (!TextUtils.isEmpty(imgUrl)) {
                                if (imgUrl.contains("{size}")) {
                                    imgUrl = imgUrl.replace("{size}", "240");
                                }
                            }
                        }
                    }
                }

                song.setImageUrl(TextUtils.isEmpty(imgUrl) ? "album" : imgUrl);
                song.setDuration(audioInfo.optLong("timelength"));
                song.setRpType(audioInfo.optString("rp_type"));
                song.setFailProcess(audioInfo.optInt("fail_process", 0));
                song.setFirstPublish(audioInfo.optInt("isfirst") == 1);
                song.setHasAccompany(audioInfo.optInt("has_accompany", 0));//是否有伴奏
                song.setMark(audioInfo.optString("mark", ""));//自定义标签

                song.setErrorType(0);
                // Creation and update share one timestamp.
                long now = DisplayUtils.getCurrentTime();
                song.setCreateTime(now);
                song.setUpdateTime(now);
                song.setSongType(1);

                //解析无版权逻辑
                MusicFeeUtils.parseFeeInfo(audioInfo, song);

                songList.add(song);
            }

            // This assignment runs only after a non-empty group, so songs stays null when every
            // group is empty or not an array.
            section.songs = songList;
        }
    }


    /**
     * parse sets the fields of this class directly through enclosing-class access, and only the
     * recommend type, videos and songs have getters.
     */
    public static class RecommendSection {
        private String albumAudioId;
        private int officialMv;
        private int inofficialMv;
        private int otherAudioGroupSong;
        private int otherScidAudioGroupSong;
        private int recommendType;
        private List<String> coverSongs;
        private List<KGSong> songs;
        private List<MV> videos;

        public int getRecommendType() {
            return recommendType;
        }

        public List<MV> getVideos() {
            return videos;
        }

        public List<KGSong> getSongs() {
            return songs;
        }
    }
}
