package com.zaltatro.common.flexoweb;

/**
 * What a web page that sends its user to sign in or register hears of it: the page records its
 * title before the account screen opens, and the account screen reports the register click and
 * the sign-in's success with that title.
 */
public interface FlexoWebEvent {
    void recordTitle(String title);

    void onRegisterClick(String title);

    void onLoginSuccess(String title);
}
