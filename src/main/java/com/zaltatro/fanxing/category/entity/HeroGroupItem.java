package com.zaltatro.fanxing.category.entity;

import java.io.Serializable;
import java.util.List;

/** One group of heroes (a hero type, such as tanks or mages) with its heroes. */
public class HeroGroupItem implements Serializable {
    public int typeId;
    public String typeName;
    public List<HeroItem> heroList;
}
