/*
 * Shows a picture dialog for an OperationData config, but only while the owning fragment is on
 * top. loadAndShowDialog first downloads the picture with Glide. It calls showPublishDialog only
 * once the file exists and is non-empty. Confirming in the dialog checks the login state and then
 * calls openJumpTarget, which opens either a web fragment or a client URL.
 */
package com.zaltatro.android.app.player.comment;

import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.entity.CmtMidDiversionResult.OperationData;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;

import java.io.File;

public class CommentDialogHelper {

    private DelegateFragment fragment;

    public CommentDialogHelper(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * When the fragment sits inside an AbsCommentTabMainFragment, the parent is the one compared
     * with FragmentLauncher's top fragment; otherwise the fragment itself is compared.
     */
    public boolean isFragmentActive() {
        if (this.fragment == null) return false;
        boolean active = false;
        if (fragment.getParentFragment() instanceof AbsCommentTabMainFragment) {
            active = fragment.getParentFragment() == FragmentLauncher.getTopFragment();
        } else {
            active = fragment == FragmentLauncher.getTopFragment();
        }
        return active;
    }

    public void loadAndShowDialog(final OperationData config) {
        if (config == null
                || TextUtils.isEmpty(config.picurl)
                || fragment == null) {
            return;
        }

        // Checked before downloading and again in showPublishDialog, because the download finishes
        // asynchronously and the fragment may no longer be on top by then.
        if (!isFragmentActive()) return;

        Glide.with(KGCommonApplication.getContext()).load(config.picurl).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File file, GlideAnimation<? super File> glideAnimation) {

                if (file == null
                        || !file.exists()
                        || file.length() <= 0) {
                    return;
                }
                // 加载图片成功再显示弹窗
                showPublishDialog(config);
            }
        });
    }

    protected void showPublishDialog(final OperationData config) {
        if (!isFragmentActive()) return;

        final CommentShowDialog dialog = new CommentShowDialog<>(fragment, config);
        dialog.setListener(new CommentShowDialog.ActionListener<OperationData>() {
            @Override
            public void onConfirm(final OperationData showEntity) {
                // If checkLoginState returns false, the dialog stays open and no jump happens.
                if (!MusicZoneUtils.checkLoginState(fragment.getContext(), true))
                    return;
                openJumpTarget(config, "发布评论弹窗");
                dialog.dismiss();
            }

            @Override
            public void onCancel(OperationData showEntity) {

            }
        });
        dialog.show();

    }

    private void openJumpTarget(OperationData config, String entryName) {
        if (config == null) return;
        // A jumptype matching "" with a non-empty jumpurl opens CommentWebFragment without the
        // title menu or playing bar. A null jumptype matches neither branch, since
        // equalsIgnoreCase(null) returns false.
        if ("".equalsIgnoreCase(config.jumptype) && !TextUtils.isEmpty(config.jumpurl)) {
            final String displayUrl = config.jumpurl;
            final Bundle bundle = new Bundle();
            bundle.putBoolean("felxo_fragment_has_title_menu", false);
            bundle.putBoolean("felxo_fragment_has_playing_bar", false);
            bundle.putString("web_url", displayUrl);
            fragment.startFragment(CommentWebFragment.class, bundle);
        } else if ("client".equalsIgnoreCase(config.jumptype) && !TextUtils.isEmpty(config.jumpclient)) {
            final Bundle argBundle = new Bundle();
            argBundle.putBoolean("flag_new_instance", true);
            argBundle.putString("entryName", entryName);
            String sapposUrl = config.jumpclient;
            // The cast requires the host activity to be a MediaActivity; jumpclient is appended
            // unchanged after the fixed prefix.
            NavigationUtils.handleMixesUrl((MediaActivity) fragment.getActivity(), "mixesurl://start.weixin?" + sapposUrl, false, argBundle);
        }
    }
}
