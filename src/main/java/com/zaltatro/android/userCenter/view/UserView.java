/*
 * Callbacks UserPresenterImpl makes on the main thread: show converted contacts, toast a message,
 * update a row from a progress event, and report a follow outcome for a user id.
 */
package com.zaltatro.android.userCenter.view;

import com.zaltatro.android.userCenter.model.UserEntry;
import com.zaltatro.common.skinpro.widget.SkinAware;

import java.util.List;

public interface UserView extends SkinAware {

    public void showItems(List<UserEntry> items);
    public void showToast(String msg);
    public void updateState(long timestamp, int position);
    public void onFollowResult(boolean success, long userId);
}
