package com.zaltatro.fanxing.allinone.base.fastream.entity.keywords;

/**
 * Only the fields up to catchWord start as empty strings; floatWord through voidWord have no
 * initializer, so they stay null until assigned.
 */
public class ReservedWords {

    public boolean doFlag = false;
    public String caseWord = "";
    public String byteWord = "";

    public String tryWord = "";
    public String newWord = "";
    public String intWord = "";
    public String forWord = "";

    public String ifWord = "";
    public String breakWord = "";
    public String thisWord = "";
    public String longWord = "";
    public String gotoWord = "";

    public String elseWord = "";
    public String charWord = "";
    public String finalWord = "";
    public String constWord = "";

    public String classWord = "";
    public String catchWord = "";
    public String floatWord;
    public String shortWord;
    public String superWord;
    public String throwWord;
    public String voidWord;

}
