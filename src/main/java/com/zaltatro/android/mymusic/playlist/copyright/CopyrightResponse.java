package com.zaltatro.android.mymusic.playlist.copyright;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;

import java.util.HashMap;
import java.util.List;

public class CopyrightResponse {
    private int status;
    private CopyrightData data;
    private int type;
    private int index;
    private HashMap<Integer,KGMusic> musicMap;//下标--歌曲的对应表

    public int getType() {
        return type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public CopyrightData getData() {
        return data;
    }

    public void setData(CopyrightData data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIndex(int i) {
        this.index = i;
    }

    public HashMap<Integer, KGMusic> getMusicMap() {
        return musicMap;
    }

    public void setMusicMap(HashMap<Integer, KGMusic> musicMap) {
        this.musicMap = musicMap;
    }

    /**
     * The dialog reads only one of mv or musicList, chosen by the enclosing response's type.
     */
    public static class CopyrightData {
        private MV mv;
        private List<KGMusic> musicList;

        public MV getMv() {
            return mv;
        }

        public void setMv(MV mv) {
            this.mv = mv;
        }

        public List<KGMusic> getMusicList() {
            return musicList;
        }

        public void setMusicList(List<KGMusic> musicList) {
            this.musicList = musicList;
        }
    }
}
