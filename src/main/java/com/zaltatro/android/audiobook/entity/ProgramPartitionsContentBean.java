/*
 * Holds one section of a partitioned program page: its tag groups, albums, type name, featured
 * album and display flags, plus a list of switchable tags and the selected one. The nested beans
 * model a tag group, a single tag that can travel through a Parcel, and the featured album.
 * getType and setType read and write the same field as getType_name and setType_name, and
 * isLatestPublishPart checks that field against the daily-recommend tab name.
 */
package com.zaltatro.android.audiobook.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.audiobook.helper.AudioBookTabNames;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

public class ProgramPartitionsContentBean implements INotObfuscateEntity {

    /**
     * Tag groups of the section; null when never set, a case getFirstTags handles.
     */
    private List<TagsBean> tags;
    private List<AudioBookAlbumBean> albums;
    private String type_name;
    private FeatureBean feature;
    private int style_id = 0;
    private int is_audio_novel = 0;
    private int show_vip = 0;
    /**
     * Starts true, so a section counts as spanning several pages until setMoreThanOnePage(false)
     * is called.
     */
    private boolean isMoreThanOnePage = true;

    public int getStyle_id() {
        return style_id;
    }

    public void setStyle_id(int style_id) {
        this.style_id = style_id;
    }

    public FeatureBean getFeature() {
        return feature;
    }

    public void setFeature(FeatureBean feature) {
        this.feature = feature;
    }

    public int getIs_audio_novel() {
        return is_audio_novel;
    }

    public void setIs_audio_novel(int is_audio_novel) {
        this.is_audio_novel = is_audio_novel;
    }

    public int getShow_vip() {
        return show_vip;
    }

    public void setShow_vip(int show_vip) {
        this.show_vip = show_vip;
    }


    /**
     * Reads the same field as getType_name, so both names always return the same value.
     */
    public String getType() {
        return type_name;
    }

    /**
     * Only way to mark a single-page section, as no other code in this class changes the field.
     */
    public void setMoreThanOnePage(boolean isMoreThanOnePage) {
        this.isMoreThanOnePage = isMoreThanOnePage;
    }

    public void setType(String type) {
        this.type_name = type;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    /**
     * Returns the first tag group, or null when tags is null or empty, so callers must check the
     * result.
     */
    public TagsBean getFirstTags() {
        if (CollectionUtils.isNotEmpty(tags)) {
            return tags.get(0);
        }
        return null;
    }

    public List<TagsBean> getTags() {
        return tags;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getTags and
     * getFirstTags.
     */
    public void setTags(List<TagsBean> tags) {
        this.tags = tags;
    }

    public List<AudioBookAlbumBean> getAlbums() {
        return albums;
    }

    public void setAlbums(List<AudioBookAlbumBean> albums) {
        this.albums = albums;
    }

    /**
     * 是否最新发布
     */
    public boolean isLatestPublishPart() {
        // Case-insensitive match on the type name; a null type name gives false, since
        // equalsIgnoreCase returns false for null.
        if (AudioBookTabNames.dailyRecommend.equalsIgnoreCase(getType_name())) {
            return true;
        }
        return false;
    }

    public boolean isMoreThanOnePage() {
        return isMoreThanOnePage;
    }

    /**
     * A tag group: its id and the sub-tags under it.
     */
    public static class TagsBean implements INotObfuscateEntity {

        private int tag_id;
        private List<ProgramTagsBean> subs;

        public int getTag_id() {
            return tag_id;
        }

        public void setTag_id(int tag_id) {
            this.tag_id = tag_id;
        }

        public List<ProgramTagsBean> getSubs() {
            return subs;
        }

        public void setSubs(List<ProgramTagsBean> subs) {
            this.subs = subs;
        }

    }

    /**
     * A single tag that can be written to a Parcel; it may also hold child tags of its own type.
     */
    public static class ProgramTagsBean implements Parcelable, INotObfuscateEntity {

        private int tag_id;
        private String tag_name;
        private int sort;
        private String parent_id;//上级标签id
        private String icon;//标签icon
        private int show_vip = 0;
        private int is_audio_novel = 0;
        private int channel = 0;

        @Override
        public int describeContents() {
            // Only ints and strings are written, with no file descriptors, hence 0.
            return 0;
        }

        private List<ProgramTagsBean> tags;// 多级标签

        public ProgramTagsBean() {
        }

        /**
         * Sets only id and name; sort, parent, icon and child tags stay unset, while show_vip,
         * is_audio_novel and channel stay 0.
         */
        public ProgramTagsBean(int tag_id, String tag_name) {
            this.tag_id = tag_id;
            this.tag_name = tag_name;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one side without
         * the other scrambles every later field.
         */
        protected ProgramTagsBean(Parcel in) {
            this.tag_id = in.readInt();
            this.tag_name = in.readString();
            this.sort = in.readInt();
            this.show_vip = in.readInt();
            this.is_audio_novel = in.readInt();
            this.channel = in.readInt();
        }

        /**
         * parent_id, icon and tags are not written, so a copy rebuilt from the Parcel has them
         * null.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.tag_id);
            dest.writeString(this.tag_name);
            dest.writeInt(this.sort);
            dest.writeInt(this.show_vip);
            dest.writeInt(this.is_audio_novel);
            dest.writeInt(this.channel);
        }

        public String getParent_id() {
            return parent_id;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public int getTag_id() {
            return tag_id;
        }

        public void setTag_id(int tag_id) {
            this.tag_id = tag_id;
        }

        public String getTag_name() {
            return tag_name;
        }

        public void setTag_name(String tag_name) {
            this.tag_name = tag_name;
        }

        public List<ProgramTagsBean> getTags() {
            return tags;
        }

        public void setTags(List<ProgramTagsBean> tags) {
            this.tags = tags;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getShow_vip() {
            return show_vip;
        }

        public void setShow_vip(int show_vip) {
            this.show_vip = show_vip;
        }

        public int getIs_audio_novel() {
            return is_audio_novel;
        }

        public void setIs_audio_novel(int is_audio_novel) {
            this.is_audio_novel = is_audio_novel;
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        /**
         * Lets Android rebuild tags and tag arrays from a Parcel; Parcelable looks for this public
         * static field named CREATOR.
         */
        public static final Creator<ProgramTagsBean> CREATOR = new Creator<ProgramTagsBean>() {
            public ProgramTagsBean createFromParcel(Parcel source) {
                return new ProgramTagsBean(source);
            }

            // Returns an array of the given size with every slot null.
            public ProgramTagsBean[] newArray(int size) {
                return new ProgramTagsBean[size];
            }
        };
    }

    /**
     * The featured album shown for the section: name, cover, redirect link and id.
     */
    public static class FeatureBean implements INotObfuscateEntity {
        private String album_name;
        private String sizable_cover;
        private String redirect_url;
        private int album_id;

        public String getAlbum_name() {
            return album_name;
        }

        public void setAlbum_name(String album_name) {
            this.album_name = album_name;
        }

        public String getRedirect_url() {
            return redirect_url;
        }

        public void setRedirect_url(String redirect_url) {
            this.redirect_url = redirect_url;
        }

        public String getSizable_cover() {
            return sizable_cover;
        }

        public void setSizable_cover(String sizable_cover) {
            this.sizable_cover = sizable_cover;
        }

        public int getAlbum_id() {
            return album_id;
        }

        public void setAlbum_id(int album_id) {
            this.album_id = album_id;
        }
    }

    /**
     * Switchable tags and the current choice, held apart from tags; setting one of these two
     * fields does not change the other.
     */
    private List<ProgramTagsBean> mSwitchTags;
    private ProgramTagsBean mSelectTag;

    public List<ProgramTagsBean> getSwitchTags() {
        return mSwitchTags;
    }

    public void setSwitchTags(List<ProgramTagsBean> switchTags) {
        this.mSwitchTags = switchTags;
    }

    public ProgramTagsBean getSelectTag() {
        return mSelectTag;
    }

    public void setSelectTag(ProgramTagsBean selectTag) {
        this.mSelectTag = selectTag;
    }
}
