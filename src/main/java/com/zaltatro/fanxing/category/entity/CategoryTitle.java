package com.zaltatro.fanxing.category.entity;

import java.io.Serializable;

/**
 * A title row of the live home list (ui type "title"), read from the list's JSON by Gson: its id
 * (the key that drops repeated titles), the title and subtitle and their text sizes.
 */
public class CategoryTitle implements Serializable {
    public int id;
    public String title;
    public String subTitle;
    public int fontSize;
    public int subFontSize;
}
