package com.zaltatro.android.app.miniapp.engine.config;

/**
 * How a mini-app page's title bar looks: the navigation style ("default" or "custom", where the
 * page draws its own bar), the bar's background colour and title, and its text style ("white" or
 * "black"); the page's background colour, the text style of its pull-down area ("light" or
 * "dark") and of the status bar, and whether it may scroll, swipe back and refresh by pulling
 * down. A page gets its own entry from the app's config, else the window's, else these
 * defaults.
 */
public class BaseConfig {
    private String navigationStyle = "default";
    private String navigationBarBackgroundColor = "#ffffff";
    private String navigationBarTitleText = "";
    private String navigationBarTextStyle = "black";
    private String backgroundColor = "#ffffff";
    private String backgroundTextStyle = "dark";
    private String statusBarTextStyle = "black";
    private boolean disableScroll;
    private boolean disableSwipeBack;
    private boolean enablePullDownRefresh;

    public String getNavigationStyle() {
        return navigationStyle;
    }

    public void setNavigationStyle(String navigationStyle) {
        this.navigationStyle = navigationStyle;
    }

    public String getNavigationBarBackgroundColor() {
        return navigationBarBackgroundColor;
    }

    public void setNavigationBarBackgroundColor(String navigationBarBackgroundColor) {
        this.navigationBarBackgroundColor = navigationBarBackgroundColor;
    }

    public String getNavigationBarTitleText() {
        return navigationBarTitleText;
    }

    public void setNavigationBarTitleText(String navigationBarTitleText) {
        this.navigationBarTitleText = navigationBarTitleText;
    }

    public String getNavigationBarTextStyle() {
        return navigationBarTextStyle;
    }

    public void setNavigationBarTextStyle(String navigationBarTextStyle) {
        this.navigationBarTextStyle = navigationBarTextStyle;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundTextStyle() {
        return backgroundTextStyle;
    }

    public String getStatusBarTextStyle() {
        return statusBarTextStyle;
    }

    public boolean isDisableScroll() {
        return disableScroll;
    }

    public boolean isDisableSwipeBack() {
        return disableSwipeBack;
    }

    public boolean isEnablePullDownRefresh() {
        return enablePullDownRefresh;
    }

    @Override
    public String toString() {
        return "BaseConfig{navigationStyle=" + navigationStyle + ", navigationBarBackgroundColor="
                + navigationBarBackgroundColor + ", navigationBarTitleText=" + navigationBarTitleText
                + ", navigationBarTextStyle=" + navigationBarTextStyle + "}";
    }
}
