/*
 * The calls the user-center screen makes to load paged contacts, follow a user and release running
 * work.
 */
package com.zaltatro.android.userCenter.presenter;

public interface UserPresenter {

    public void loadItems(int page, int pageSize);
    public void follow(int type, long userId);
    public void detach();
}
