package com.zaltatro.android.userCenter.newest.tuhao.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * The reply of the topic mp list request (status 1 is success): the mp ids of the page, how many
 * the user already has, and the indexes into mp_list of those already donated.
 */
public class TuHaoAlbumMPEntity implements INotObfuscateEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements INotObfuscateEntity {
        private int had_mp_num;
        private List<String> mp_list;
        private List<Integer> donated_mp_key;

        public int getHad_mp_num() {
            return had_mp_num;
        }

        public List<String> getMp_list() {
            return mp_list;
        }

        public List<Integer> getDonated_mp_key() {
            return donated_mp_key;
        }
    }
}
