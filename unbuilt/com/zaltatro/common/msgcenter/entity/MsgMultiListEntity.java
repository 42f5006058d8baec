package com.zaltatro.common.msgcenter.entity;

import java.util.ArrayList;
import java.util.List;

/** Messages fetched for several tags at once: one array of messages a tag. */
public class MsgMultiListEntity {
    public List<MsgEntity[]> msgLists = new ArrayList<MsgEntity[]>();
}
