package com.zaltatro.android.app.player.domain.ad.entity;

import java.util.List;

/** The ads of the player page as the ad service returns them; each ADBean is one ad with its id. */
public class PlayerAdEntity {
    private int status;
    private List<ADBean> ads;

    public int getStatus() {
        return status;
    }

    public List<ADBean> getAds() {
        return ads;
    }

    public static class ADBean {
        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
