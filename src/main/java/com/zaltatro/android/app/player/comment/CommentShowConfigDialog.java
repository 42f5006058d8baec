package com.zaltatro.android.app.player.comment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentShowConfig;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Shows the notice the server sent with a comment's answer: its title and text, and a button
 * that opens the notice's page when it has one (else closes the notice).
 */
public class CommentShowConfigDialog {
    private final DelegateFragment fragment;

    public CommentShowConfigDialog(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void show(final CommentShowConfig config) {
        if (fragment == null || fragment.getActivity() == null || config == null || !config.canShow()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity())
                .setMessage(config.content)
                .setPositiveButton(TextUtils.isEmpty(config.button) ? "知道了" : config.button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (!TextUtils.isEmpty(config.url)) {
                                    CommentUtils.openWebPage(fragment, config.url);
                                }
                            }
                        });
        if (!TextUtils.isEmpty(config.title)) {
            builder.setTitle(config.title);
        }
        builder.show();
    }
}
