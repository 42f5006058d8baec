package com.zaltatro.framework.font;

/**
 * A downloaded lyric font: its id (-1: the system's own), its name, and what the font list told
 * about it (payment type, categories, file size, preview image, the id it is sold under).
 */
public class FontEntity {

    /** The id that stands for the system's own font. */
    public static final int SYSTEM_FONT_ID = -1;

    private int id;
    private String name;
    private int payment;
    private int category;
    private int category2;
    private int size;
    private String img;
    private int bid;

    public FontEntity() {
    }

    public FontEntity(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The system's own font: choosing it drops any downloaded font. */
    public static FontEntity createDefault() {
        return new FontEntity(SYSTEM_FONT_ID, "");
    }

    public boolean isDefault() {
        return id == SYSTEM_FONT_ID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPayment() {
        return payment;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategory2() {
        return category2;
    }

    public void setCategory2(int category2) {
        this.category2 = category2;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }
}
