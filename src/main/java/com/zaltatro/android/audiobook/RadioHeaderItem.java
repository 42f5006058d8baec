package com.zaltatro.android.audiobook;

/**
 * The title row of the AI-read radios section, with its "more" entry and the space around it (in dp).
 */
public class RadioHeaderItem extends SingleRowItem<String> {
    private boolean showMore = true;
    private int topMargin;
    private int bottomMargin;

    public RadioHeaderItem(String title) {
        setData(title);
        setSingleRow(true);
    }

    public boolean isShowMore() {
        return showMore;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }
}
