package com.zaltatro.babu.entity;

import java.util.ArrayList;
import java.util.List;

/** The answer of a lyric search: the lyrics that fit, best first (empty when none fits). */
public class SearchLyricEntity {
    private final List<SearchLyricSubEntity> candidates;

    public SearchLyricEntity(List<SearchLyricSubEntity> candidates) {
        this.candidates = candidates == null ? new ArrayList<SearchLyricSubEntity>() : candidates;
    }

    public List<SearchLyricSubEntity> getCandidates() {
        return candidates;
    }
}
