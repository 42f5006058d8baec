/*
 * Describes a user in a list: id, avatar, nickname, a display name, a status and an optional
 * Relation2. setDisplayName strips a fixed prefix before storing, and isActiveStatus reads the
 * status. Relation2 reuses its generic fields for published-playlist data. Its string getters turn
 * null or empty values into "", so both of its comparison methods work on non-null strings.
 */
package com.zaltatro.common.userCenter;

import android.text.TextUtils;

import java.io.Serializable;

public class UserInfo2 implements Serializable {

    private long userId;

    private String avatar;

    private String nickName;

    private String displayName;

    private Relation2 relation;

    private int status;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        // Removes only the first occurrence of the fixed prefix, wherever it sits in the name;
        // null and empty names are stored unchanged. replaceFirst takes a regular expression, and
        // the prefix contains no regex metacharacters, so it matches literally.
        if (!TextUtils.isEmpty(displayName) && displayName.contains("示例助手：")) {
            this.displayName = displayName.replaceFirst("示例助手：", "");
        } else {
            this.displayName = displayName;
        }
    }

    public Relation2 getRelation() {
        return relation;
    }

    public void setRelation(Relation2 relation) {
        this.relation = relation;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Status 1 or 3 counts as active.
     */
    public boolean isActiveStatus() {
        return status == 1 || status == 3;
    }

    /**
     * Implements Serializable because UserInfo2 is Serializable and holds a Relation2 in a
     * non-transient field; without it, serializing a UserInfo2 that has a relation would fail.
     */
    public static class Relation2 implements Serializable {
        private String openId;
        private String avatar;
        private String nickName;
        private long timestamp;
        private boolean selected;

        public String getOpenId() {
            // Never returns null: a null or empty openId, avatar or nickName all read as "".
            return TextUtils.isEmpty(openId)? "" : openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getAvatar() {
            return TextUtils.isEmpty(avatar)? "" : avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickName() {
            return TextUtils.isEmpty(nickName)? "" : nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        /**
         * Checks the raw fields with isEmpty, so an empty string counts as missing just like null.
         */
        public boolean isComplete() {
            return !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(nickName);
        }

        /**
         * The global id of the published playlist this relation shows (list_create_gid or
         * global_id), which the readers keep in nickName; "" when there is none.
         */
        public String getCollectionId() {
            return getNickName();
        }

        /**
         * The user this publish info belongs to; the relation table keeps it in timestamp (see
         * UserInfoRelationDao.updatePublishInfos, which matches rows on it).
         */
        public long getUserId() {
            return getTimestamp();
        }

        public void setUserId(long userId) {
            setTimestamp(userId);
        }

        /** Whether the published playlist is new to the viewer (stored as selected). */
        public boolean hasNewPublish() {
            return isSelected();
        }

        public void setHasNewPublish(boolean hasNewPublish) {
            setSelected(hasNewPublish);
        }

        /** Whether other shows another playlist: its id, name or cover differs (null differs). */
        public boolean isDifferent(Relation2 other) {
            if (other == null) {
                return true;
            }
            return !TextUtils.equals(getNickName(), other.getNickName())
                    || !TextUtils.equals(getOpenId(), other.getOpenId())
                    || !TextUtils.equals(getAvatar(), other.getAvatar());
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Gives the same answer as isDifferent. The getters never return null, so equals is called
         * on "" rather than null, and a null field matches an empty one.
         */
        public boolean isChangedFrom(Relation2 other) {
            if(other == null) return true;
            return !getNickName().equals(other.getNickName())
                    || !getOpenId().equals(other.getOpenId())
                    || !getAvatar().equals(other.getAvatar());
        }
    }
}
