package com.zaltatro.fanxing.category.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The live hall's hour rank (request 1006): the users of the last hour, best first. A user is also
 * a row of the home list (ui type "user").
 */
public class AbsHourRankListEntity implements Serializable {
    private List<UserEntity> lastHour = new ArrayList<>();

    public List<UserEntity> getLastHour() {
        return lastHour;
    }

    public void setLastHour(List<UserEntity> lastHour) {
        this.lastHour = lastHour;
    }

    /** One ranked user; status 1 means the user is live now, in room roomId. */
    public static class UserEntity implements Serializable {
        public long kugouId;
        public String nickName;
        public String userLogo;
        public long roomId;
        public int status;

        public long getKugouId() {
            return kugouId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getUserLogo() {
            return userLogo;
        }

        public long getRoomId() {
            return roomId;
        }

        public boolean isLiving() {
            return status == 1;
        }
    }
}
