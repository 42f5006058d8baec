package com.zaltatro.fanxing.category.entity;

import java.io.Serializable;
import java.util.List;

/** The heroes of a game's live category, grouped by hero type. */
public class GameLiveHeroListEntity implements Serializable {
    public List<HeroGroupItem> heroTypeList;
}
