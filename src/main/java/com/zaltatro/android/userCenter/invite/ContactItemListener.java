package com.zaltatro.android.userCenter.invite;

import com.zaltatro.framework.database.contact.LocalContactEntity;

/**
 * Callbacks a contact row raises for invites, cancels, status changes and clicks.
 */
public interface ContactItemListener {
    void onInviteClicked(LocalContactEntity item);

    void onInviteCancelled(LocalContactEntity item);

    void onContactStatusChanged(LocalContactEntity item, int status);

    void onContactClicked(LocalContactEntity item);
}
