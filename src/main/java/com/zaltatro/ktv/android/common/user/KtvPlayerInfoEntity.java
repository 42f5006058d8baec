package com.zaltatro.ktv.android.common.user;

import com.zaltatro.common.prefs.PreferenceManager2;

import java.util.List;

/**
 * The signed-in user's karaoke player profile. The player id stays 0 until the sing service's
 * login fills it; until then the nickname, sex and head image are those of the app account.
 */
public class KtvPlayerInfoEntity {
    public long playerId;
    public String nickname;
    public int sex;
    public String headImg;
    public int isStar;
    public String authExplain;
    public int isFx;
    public List<String> honorAuthInfoList;
    public boolean isFirst;
    public int vipType;
    public int musicpackType;
    public int yearType;

    /** A profile with no player id, showing the app account. */
    public static KtvPlayerInfoEntity create() {
        KtvPlayerInfoEntity info = new KtvPlayerInfoEntity();
        info.update("");
        return info;
    }

    /**
     * Takes the app account's nickname and sex again, and its head image; a non-empty headImage
     * is used in its place.
     */
    public void update(String headImage) {
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        nickname = prefs.getNickName();
        sex = prefs.getSex();
        headImg = headImage == null || headImage.isEmpty() ? prefs.getHeadImageUrl() : headImage;
    }
}
