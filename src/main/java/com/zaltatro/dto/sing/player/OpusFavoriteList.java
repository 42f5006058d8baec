package com.zaltatro.dto.sing.player;

import com.zaltatro.dto.sing.rank.LBSOpus;

import java.util.List;

/** One page of a singer's favourite opuses, with the total number of favourites. */
public class OpusFavoriteList {
    private List<LBSOpus> opusFavList;
    private int favOpusNum;

    public List<LBSOpus> getOpusFavList() {
        return opusFavList;
    }

    public int getFavOpusNum() {
        return favOpusNum;
    }
}
