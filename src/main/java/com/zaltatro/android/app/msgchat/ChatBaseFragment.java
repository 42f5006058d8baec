/*
 * Abstract base for chat screens, typed by the presenter a subclass assigns. Resume and
 * skin-change events are passed to that presenter only when it is non-null. Gallery and camera
 * picks start with request codes 11 and 12, and kuqun is told a pick started when kuqunMode is
 * set. Sharing a KTV work shows a progress dialog that closes on success or through showToast on
 * failure. The empty callback overrides ignore those events unless a subclass overrides them.
 */
package com.zaltatro.android.app.msgchat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.android.app.msgchat.bean.ChatSelectedItem;
import com.zaltatro.android.app.msgchat.picture.PictureActivity;
import com.zaltatro.android.app.msgchat.tips.ChatErrorTips;
import com.zaltatro.android.app.uiloader.core.UiLoader;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.kuqun.kuqunchat.entities.KuqunChatEntity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;

import java.util.ArrayList;

import rx.functions.Action1;

public abstract class ChatBaseFragment<T extends ChatPresenter>
        extends DelegateFragment
        implements PlayerStateCallback.StateListener {
    protected View contentView;
    /**
     * Starts empty and is never filled here.
     */
    protected ArrayList<ChatSelectedItem> selectedItems = new ArrayList<>();
    protected T presenter;
    protected boolean kuqunMode;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onResume() {
        super.onResume();
        // The loader is resumed on each resume.
        UiLoader.resume();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public boolean isMorePanelEnabled() {
        return true;
    }

    @Override
    public void onInputCleared() {

    }

    @Override
    public void onMorePanelHide() {

    }

    @Override
    public void onMorePanelShow() {

    }

    @Override
    public void onScreenStateChanged(int screenState) {

    }

    /**
     * Checks NetworkUtils, while showLoadResult checks DisplayUtils.isOnline.
     */
    public boolean isAvailable() {
        return NetworkUtils.isNetworkAvailable(getContext());

    }


    /**
     * When offline the network tip is shown whatever errorType is; otherwise the tip for errorType
     * is shown.
     */
    protected void showLoadResult(int errorType) {
        if (!DisplayUtils.isOnline(getActivity())) {
            showTextToast(ChatErrorTips.getNetworkErrorTip());
        } else {
            showTextToast(ChatErrorTips.getErrorTip(errorType));
        }
    }

    protected void forwardToKuqun(int to, String forwardContent) {
        KuqunUtils.forwardToKuqun(this, to, forwardContent);

    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (presenter != null) {
            presenter.onSkinChanged();
        }

    }

    @Override
    public void onInitSoftInputMode() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }


    /**
     * Below API 19, true restores the hidden-and-resize mode from onInitSoftInputMode and false
     * keeps the layout fixed with ADJUST_NOTHING; from API 19 up the window mode is not changed.
     */
    protected void setSoftInputAdjust(boolean state) {
        if (DisplayUtils.getSdkInt() < Build.VERSION_CODES.KITKAT) {
            if (state) {
                onInitSoftInputMode();
            } else {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        }     // 仅仅在低于 4.4 的版本上进行sync键盘重设
    }

    @Override
    public void onGalleryClick() {
        ImagePickerBuilder.from(this)
                .withMimeTypes(GalleryItem.getImageMimeTypes())
                .start(11);
        if (kuqunMode) KuqunUtils.onPickPictureStarted();
        // 展示相册图片
    }

    @Override
    public void onCameraClick() {
        // 启动相机拍照
        Intent intent = new Intent();
        intent.setClass(getActivity(), PictureActivity.class);
        // PictureActivity gets mode 1, and its result comes back with request code 12.
        intent.putExtra("mode", 1);
        startActivityForResult(intent, 12);
        if (kuqunMode) KuqunUtils.onPickPictureStarted();
    }

    @Override
    public void onKuqunChatListReceived(String connectType, ArrayList<KuqunChatEntity> kuqunChatList) {

    }

    @Override
    public void onSwitchChanged(boolean checked) {

    }

    @Override
    public void onShareKtvClick() {
        // The dialog stays up until the success branch or showToast closes it.
        showProgressDialog();
        KtvModuleManager.observeModule("ChatBaseFragment#OnShareKTVClick")
                .subscribe(new Action1<KtvDialogFactory>() {
                    @Override
                    public void call(KtvDialogFactory ktvInfo) {
                        Bundle bundle = new Bundle();
                        // Passes this fragment's container id so the opened fragment can refer
                        // back to it.
                        bundle.putInt("ChatFragmentID", getContainerId());
                        if (ktvInfo.getKtvTarget().startFragmentFromRecent("MyOpusListFragment", bundle)) {
                            dismissProgressDialog();
                        } else {
                            // A false return from startFragmentFromRecent takes the same path as
                            // an error: the dialog closes and a retry toast shows.
                            showToast("请重试");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showToast("请重试");
                    }
                });
    }

    protected abstract int getLayoutResId();

    /**
     * Posts to the UI thread, so callers on any thread can use it; it always closes the progress
     * dialog before showing the text.
     */
    public void showToast(final String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                showTextToast(string);
            }
        });
    }

}
