package com.zaltatro.common.web;

/**
 * The base of a web page's logic: it holds the bridge to the page that hosts it (mWebCallback),
 * through which the logic loads scripts and asks the page for its state. The page's own calls
 * that every logic answers are declared here.
 */
public abstract class WebBaseLogic implements WebLogicCallback {
    protected WebViewBridge mWebCallback;

    protected WebBaseLogic(WebViewBridge bridge) {
        this.mWebCallback = bridge;
    }

    public abstract void onResume();

    public abstract void onStart();

    public abstract void openVideoUserPage(String data);

    public abstract void openArticleUserPage(String data);

    public abstract String getSkinColors();

    public abstract String getWebFragmentsInfo();

    public abstract void showHideRightTopShareBar(String data);

    public abstract void categoryPlayMV(String data);

    public abstract void categoryPlayMVList(String data);

    public abstract void categoryJumpRanklistPage(String data);

    public abstract void categoryJumpMVlistPage(String data);

    public abstract void categoryJumpCategoryPage(String data);

    public abstract String isFirstEnter(String data);

    public abstract void statistics(String data);

    public abstract void addSongToHistory(String data);
}
