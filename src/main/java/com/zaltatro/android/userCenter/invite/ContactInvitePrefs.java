/*
 * Lazily created singleton over the contact_friend preference store, holding per-user upload flags
 * and one install-wide empty-contacts flag, each read as false until written.
 */
package com.zaltatro.android.userCenter.invite;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.preferences.BasePreference;
import com.zaltatro.common.utils.DisplayUtils;

public final class ContactInvitePrefs extends BasePreference {
    private static ContactInvitePrefs instance;

    protected ContactInvitePrefs() {
        super("contact_friend");
    }

    public static synchronized ContactInvitePrefs getInstance() {
        if (instance == null)
            instance = new ContactInvitePrefs();
        return instance;
    }

    private static String uploadStateKey(long uid) {
        return String.format("upload_state_%d", uid);
    }

    private static String fullUploadKey(long uid) {
        // Unlike the upload state key, this key also includes the device key, so a different
        // device key makes isFullUploaded read false again for the same user.
        return String.format("full_upload_%d_%s", uid, DisplayUtils.getDeviceKey(KGCommonApplication.getContext()));
    }

    public void setUploadState(long userId, boolean success) {
        writeBoolean(uploadStateKey(userId), success);
    }

    public boolean getUploadState(long userId) {
        return readBoolean(uploadStateKey(userId), false);
    }

    public void setFullUploaded(long userId, boolean state) {
        writeBoolean(fullUploadKey(userId), state);
    }

    public boolean isFullUploaded(long userId) {
        return readBoolean(fullUploadKey(userId), false);
    }

    public void setContactEmpty(boolean state) {
        // This key is not tied to a user, so every account on this install shares it.
        writeBoolean("contact_is_empty", state);
    }

    public boolean isContactEmpty() {
        return readBoolean("contact_is_empty", false);
    }
}
