package com.zaltatro.android.userCenter.avatar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.choice.BottomItemDialog;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;

/**
 * The menu that changes the user's avatar: take a photo or pick one from the album. Either opens
 * {@link ChangeAvatarActivity} (mode 1 camera, mode 0 album) for the page that showed the menu,
 * which crops and uploads the picture; its answer comes back to that page under
 * {@link #REQUEST_CHANGE_AVATAR}.
 */
public class AvatarPopup {
    public static final int REQUEST_CHANGE_AVATAR = 100;

    private final DelegateFragment fragment;
    private final Activity activity;
    private final int source;
    private final GuestUserInfoEntity userInfo;
    private BottomItemDialog dialog;

    public AvatarPopup(DelegateFragment fragment, int source, GuestUserInfoEntity userInfo) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.source = source;
        this.userInfo = userInfo;
    }

    public AvatarPopup(Activity activity, int source, GuestUserInfoEntity userInfo) {
        this.fragment = null;
        this.activity = activity;
        this.source = source;
        this.userInfo = userInfo;
    }

    /** The user whose avatar the menu changes. */
    public GuestUserInfoEntity getUserInfo() {
        return userInfo;
    }

    public void show() {
        Activity host = fragment != null ? fragment.getActivity() : activity;
        if (host == null || host.isFinishing()) {
            return;
        }
        final CharSequence[] items = new CharSequence[]{"拍照", "从相册选择", "取消"};
        dialog = new BottomItemDialog(host, items, new CharSequence[]{"0", "1", "2"}, -1);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                }
                if (position == 0) {
                    openChangeAvatar(1);
                } else if (position == 1) {
                    openChangeAvatar(0);
                }
                dismiss();
            }
        });
        dialog.initViews();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** The answer of the avatar page: the menu closes once a new avatar was set. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHANGE_AVATAR && resultCode == Activity.RESULT_OK) {
            dismiss();
        }
    }

    private void openChangeAvatar(int mode) {
        Activity host = fragment != null ? fragment.getActivity() : activity;
        if (host == null) {
            return;
        }
        Intent intent = new Intent(host, ChangeAvatarActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("mode", mode);
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CHANGE_AVATAR);
        } else {
            activity.startActivityForResult(intent, REQUEST_CHANGE_AVATAR);
        }
    }
}
