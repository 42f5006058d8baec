/*
 * Holds the display fields of one item, mostly as plain getters and setters, plus a few derived
 * checks. Two marker pairs let callers flag and test a cleared state: reset writes fixed values to
 * version and flag that isReset tests, and clearSecondary does the same with status and code for
 * isSecondaryReset. Image urls come from a template whose "{size}" placeholder is filled in on
 * read.
 */
package com.zaltatro.android.userCenter.newest.tuhao.entity;

import android.text.TextUtils;

public class TuHaoInfoEntity {

    private String content;
    private boolean vip;
    private int level;
    private int size;
    private int type;
    private String cover;
    private String urlTemplate;
    private int version;
    private int flag;
    private int status;
    private int code;
    private int count;
    private int rank;
    private int total;
    private String link;
    private long time;
    private int amount;
    private int length;
    private String subtitle;
    private int index;
    private String name;
    private String desc;
    private String title;
    private int position;
    private String avatar;
    public int getPosition() {
        return position;
    }


    public void setPosition(int position) {
        this.position = position;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isReset() {
        // True after reset() or after matching setter calls; the subtitle that reset clears is not
        // checked, so setting a subtitle afterwards keeps this true.
        return version == 0 && flag == 50225;
    }

    public boolean isSecondaryReset() {
        // Mirrors isReset for the status and code pair written by clearSecondary; cover is not
        // part of the test.
        return status == 0 && code == 50225;
    }

    public void reset() {
        version = 0;
        flag = 50225;
        subtitle = "";
    }

    public void clearSecondary() {
        status = 0;
        code = 50225;
        cover = "";
    }

    public boolean hasLink() {
        // A VIP item counts as having a link even when link is null or empty.
        return !TextUtils.isEmpty(link) || isVip();
    }

    public boolean hasDesc() {
        return !TextUtils.isEmpty(desc);
    }

    public int getRemaining() {
        // Clamped so an overdrawn total never gives a negative value: amount 10 and total 12 give
        // 0, while amount 10 and total 4 give 6.
        return Math.max(0, amount - total);
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        // Every "{size}" in the template becomes "400", so "x_{size}.jpg" gives "x_400.jpg"; a
        // null or empty template is returned unchanged, so callers can receive null.
        return !TextUtils.isEmpty(urlTemplate) ? urlTemplate.replace("{size}", "400") : urlTemplate;
    }

    public String getThumbUrl() {
        if (!TextUtils.isEmpty(urlTemplate)) {
            // Produces the same string as getImageUrl, since String.valueOf(400) is "400".
            return urlTemplate.replace("{size}", String.valueOf(400));
        }
        return urlTemplate;
    }

    public void setUrlTemplate(String url) {
        // Stored raw; the size placeholder is substituted only in getImageUrl and getThumbUrl.
        urlTemplate = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
