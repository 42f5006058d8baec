/*
 * Holds a parsed album-detail response: a wrapper with error_code, status, a list of Data records
 * and a json string, where each Data record carries one album's fields plus a list of AlbumBookTag
 * tags. Fields are public and filled or read directly. Data adds helpers that turn raw fields into
 * display values: matching two records by id, name and author, falling back to a fixed label when
 * the language text is empty or language_id is outside 1 to 4, and parsing category to an int with
 * 0 on failure.
 */
package com.zaltatro.android.mymusic.model;

import android.text.TextUtils;

import com.zaltatro.android.mymusic.bean.AlbumAuthor;
import com.zaltatro.common.utils.StringUtils;

import java.util.List;

public class AlbumDetailInfo {

    public static class Data {

        public int album_id;
        public String album_name;
        public String author_name;
        public String intro;
        public float grade;
        public String cover;
        public String sizable_cover;
        public int heat;
        public String publish_date;
        public String publish_company;
        public String type;
        public String category;
        public String language;
        public String total;
        public int language_id;// 1：华语 2：英语 3：日语 4：韩语
        public int grade_count;

        public int is_publish;
        public int old_hide;

        public int privilege;
        public int quality;

        public List<AlbumBookTag> album_tag;

        public int special_tag = 0;
        /**
         * Marked transient, so Java serialization and any serializer that skips transient fields
         * leave it out; it has to be set separately.
         */
        public transient List<AlbumAuthor> authors;
        public int exclusive;
        public String play_times;


        /**
         * Only id, name and author are compared, so records differing in other fields still match.
         * TextUtils.equals treats two nulls as equal. A null argument throws NullPointerException.
         */
        public boolean isSame(Data other) {
            if (other.album_id != album_id) {
                return false;
            }
            if (!TextUtils.equals(other.album_name, album_name)) {
                return false;
            }
            return TextUtils.equals(other.author_name, author_name);
        }

        public String getLanguage() {
            if (StringUtils.isEmpty(language)) {
                return "其他";
            }
            return language;
        }

        /**
         * Parses category as a decimal int. A null, empty or non-numeric value such as "12a"
         * throws, is printed and yields 0, so 0 can also mean unparseable.
         */
        public int getCategoryInt() {

            try {
                return Integer.parseInt(category);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        /**
         * Uses language_id only and ignores the language text. Ids 0, negative or 5 and above fall
         * to the default label.
         */
        public String getLanguageString() {
            switch (language_id) {
                case 1:
                    return "华语";
                case 2:
                    return "英语";
                case 3:
                    return "日语";
                case 4:
                    return "韩语";
                default:
                    return "其他";
            }
        }


        public List<AlbumBookTag> getAlbum_tag() {
            return album_tag;
        }

        public void setAlbum_tag(List<AlbumBookTag> album_tag) {
            this.album_tag = album_tag;
        }
    }

    public static class AlbumBookTag {
        public String parent_id;
        public String tag_id;
        public String tag_name;

        @Override
        public String toString() {
            return "AlbumBookTag{" +
                    "parent_id='" + parent_id + '\'' +
                    ", tag_id='" + tag_id + '\'' +
                    ", tag_name='" + tag_name + '\'' +
                    '}';
        }
    }

    public int error_code;
    public int status;
    public List<Data> data;
    public String json;
}
