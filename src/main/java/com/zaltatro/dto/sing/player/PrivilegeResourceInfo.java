package com.zaltatro.dto.sing.player;

import java.util.List;

/** The room privileges of each singer level: for a level, what it unlocks in the three room kinds. */
public class PrivilegeResourceInfo {
    public List<ResourceList> resourceList;

    public static class ResourceList {
        public int levelId;
        public int kroom_1;
        public int kroom_2_3;
        public int kroom_3;
    }
}
