package com.zaltatro.fanxing.allinone.base.fastream.entity.keywords;

/**
 * Only the fields up to catch_word start as empty strings; float_word through void_word have no
 * initializer, so they stay null until assigned.
 */
public class ReservedWords {

    public boolean do_flag = false;
    public String case_word = "";
    public String byte_word = "";

    public String try_word = "";
    public String new_word = "";
    public String int_word = "";
    public String for_word = "";

    public String if_word = "";
    public String break_word = "";
    public String this_word = "";
    public String long_word = "";
    public String goto_word = "";

    public String else_word = "";
    public String char_word = "";
    public String final_word = "";
    public String const_word = "";

    public String class_word = "";
    public String catch_word = "";
    public String float_word;
    public String short_word;
    public String super_word;
    public String throw_word;
    public String void_word;

}
