/*
 * Holds one creator record: numeric id, name, picture string, gender, VIP type and an is_kg flag,
 * plus an optional nested StarBean. It is a plain mutable holder with no logic, so each getter
 * returns exactly what the matching setter last stored. The getters and setters keep the
 * snake_case field names.
 */
package com.zaltatro.android.netmusic.bills.singer.musician.entity;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

public class CreatorEntity implements PtcBaseEntity {
    private int vip_type;
    private String pic;
    private int gender;
    /**
     * The id is a long here, while StarBean.star_id is an int, so the two cannot be swapped
     * without a narrowing cast.
     */
    private long id;
    private int is_kg;
    private String name;
    /**
     * Stays null until setStar is called, so callers must check it before reading the nested
     * status fields.
     */
    private StarBean star;

    public int getVip_type() {
        return vip_type;
    }

    public void setVip_type(int vip_type) {
        this.vip_type = vip_type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIs_kg() {
        return is_kg;
    }

    public void setIs_kg(int is_kg) {
        this.is_kg = is_kg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StarBean getStar() {
        return star;
    }

    public void setStar(StarBean star) {
        this.star = star;
    }


    /**
     * Nested status block attached to a creator; it only stores what its setters receive, so ints
     * default to 0 and auth_info to null when never set.
     */
    public static class StarBean implements PtcBaseEntity {
        private int star_status;
        private String auth_info;
        private int actor_status;
        private int tme_star_status;
        private int star_id;

        public int getStar_status() {
            return star_status;
        }

        public void setStar_status(int star_status) {
            this.star_status = star_status;
        }

        public String getAuth_info() {
            return auth_info;
        }

        public void setAuth_info(String auth_info) {
            this.auth_info = auth_info;
        }

        public int getActor_status() {
            return actor_status;
        }

        public void setActor_status(int actor_status) {
            this.actor_status = actor_status;
        }

        public int getTme_star_status() {
            return tme_star_status;
        }

        public void setTme_star_status(int tme_star_status) {
            this.tme_star_status = tme_star_status;
        }

        public int getStar_id() {
            return star_id;
        }

        public void setStar_id(int star_id) {
            this.star_id = star_id;
        }

    }
}
