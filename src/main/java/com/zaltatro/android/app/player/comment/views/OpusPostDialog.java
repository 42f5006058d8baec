package com.zaltatro.android.app.player.comment.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.entity.KtvPostOpusPermissionEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;

/**
 * Asks how to add a karaoke opus to a comment on a song (the song's hash and file): sing it now in
 * the recording page, or pick one of the user's opuses on the device. With a quota from the server
 * (the permission), how many opuses the user may still post shows above. forceOpen: the recording
 * page posts the opus to the comment as soon as it is made.
 */
public class OpusPostDialog extends Dialog {

    private final boolean forceOpen;
    private String shareTag;
    private String opusHash;
    private String opusPath;
    private KtvPostOpusPermissionEntity.OpusBean permission;
    private DelegateFragment fragment;

    public OpusPostDialog(Context context, boolean forceOpen) {
        super(context);
        this.forceOpen = forceOpen;
    }

    public void setShareTag(String shareTag) {
        this.shareTag = shareTag;
    }

    public void setOpusHash(String opusHash) {
        this.opusHash = opusHash;
    }

    public void setOpusPath(String opusPath) {
        this.opusPath = opusPath;
    }

    public void setPermission(KtvPostOpusPermissionEntity.OpusBean permission) {
        this.permission = permission;
    }

    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void show() {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        if (permission != null) {
            TextView quota = new TextView(context);
            quota.setText("还可发布" + permission.getNumLeftUser() + "/" + permission.getNumMaxUser() + "个作品");
            root.addView(quota);
        }
        Button record = new Button(context);
        record.setText("录制作品");
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    FragmentStartHelper.startRecordFromTingCommit2(activity, shareTag, opusHash, opusPath, "",
                            forceOpen, null);
                }
                dismiss();
            }
        });
        root.addView(record);
        Button local = new Button(context);
        local.setText("选择本地作品");
        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    FragmentStartHelper.startLocalFromTingCommit2(activity, shareTag, opusHash, opusPath, "",
                            null);
                }
                dismiss();
            }
        });
        root.addView(local);
        setContentView(root);
        super.show();
    }

    private Activity getActivity() {
        if (fragment != null && fragment.getActivity() != null) {
            return fragment.getActivity();
        }
        return getContext() instanceof Activity ? (Activity) getContext() : null;
    }
}
