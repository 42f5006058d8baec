package com.zaltatro.dto.sing.song.songs;

import com.zaltatro.dto.sing.opus.PBOpusInfo;

import java.util.ArrayList;
import java.util.List;

/** A page of works recommended to the user (the "interest" works of the mine page), as the sing service sends it. */
public class RecOpusList {

    private List<PBOpusInfo> opusList = new ArrayList<>();

    public List<PBOpusInfo> getOpusList() {
        return opusList;
    }

    public void setOpusList(List<PBOpusInfo> opusList) {
        this.opusList = opusList;
    }
}
