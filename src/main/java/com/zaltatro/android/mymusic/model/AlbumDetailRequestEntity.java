/*
 * Builds the request body for an album-detail lookup. Each constructor creates the id list, fills
 * client identity and a signing key through initRequestParam, then wraps album ids in AlbumId. The
 * key is an MD5 of appid, a configured key, client version and a seconds timestamp, so clienttime
 * and key are fixed when the object is constructed.
 */
package com.zaltatro.android.mymusic.model;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

public class AlbumDetailRequestEntity {
    public long appid;
    public int clientver;
    public String mid;
    public long clienttime;
    public String key; // md5(appid+KEY+clientver+clienttime)
    public ArrayList<AlbumId> data;
    public String fields = "";
    public String is_publish;
    public int show_album_tag;

    public AlbumDetailRequestEntity(int album_id) {
        this.show_album_tag = 0;
        this.data = new ArrayList<>();
        initRequestParam();
        data.add(new AlbumId(album_id));
    }

    /**
     * Ids of zero or less are dropped, so {5, 0, -1, 7} yields two entries. An array with no
     * positive ids leaves data empty, and a null array throws.
     */
    public AlbumDetailRequestEntity(int[] album_ids) {
        this.show_album_tag = 0;
        this.data = new ArrayList<>();
        initRequestParam();
        for (int i = 0; i < album_ids.length; i++) {
            if (album_ids[i] > 0) {
                data.add(new AlbumId(album_ids[i]));
            }
        }
    }

    /**
     * Order matters: appid, clientver and clienttime must be assigned before the signed string is
     * built from them. With appid 1005 and clientver 9108 the signed text is "1005", then the
     * configured key, then "9108", then the seconds value.
     */
    private void initRequestParam() {
        appid = DisplayUtils.getAppId();
        clientver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        mid = StringUtils.normalize(DisplayUtils.getMid(KGCommonApplication.getContext()));
        // Integer division truncates milliseconds to whole seconds, the same value that goes into
        // the signed string.
        clienttime = System.currentTimeMillis() / 1000;
        String albumDetailKey = ConfigManager.getInstance().getConfig(AppConstants.ALBUM_DETAIL_KEY);
        String needEncryptStr = String.valueOf(appid) + albumDetailKey + String.valueOf(clientver)
                + String.valueOf(clienttime);
        key = new Md5Utils().getMd5(needEncryptStr);
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public void setShow_album_tag(int show_album_tag) {
        this.show_album_tag = show_album_tag;
    }

    public static class AlbumId {
        int album_id;

        public AlbumId(int albumId) {
            this.album_id = albumId;
        }
    }
}
