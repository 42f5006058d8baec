/*
 * Lists music cloud upload tasks, one row per MusicCloudUploadFile, showing the song title with a
 * quality badge plus either a status line or a progress bar chosen by the upload state. The list
 * is held by reference from setUploadFiles, and getCount and getUploadFile read it with null and
 * range checks. Every row's cover shares the one click listener given to the constructor, with the
 * row position stored in its tag so that listener can tell rows apart.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinCustomProgressBar;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;

public class UploadListAdapter extends BaseRecyclerAdapter {
    private Context context;

    /**
     * An inner class rather than static, so its constructor can use the adapter's context for the
     * progress bar radius.
     */
    private class UploadViewHolder extends KGRecyclerView.ViewHolder {
        final TextView titleView;
        final TextView statusView;
        final KGImageView coverView;
        final View progressContainer;
        final TextView progressText;
        ImageView iconView;
        final SkinCustomProgressBar progressBar;

        public UploadViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.tencent.kcsdk.R.id.title);
            statusView = itemView.findViewById(R.id.dqh);
            coverView = itemView.findViewById(R.id.i2_);
            progressContainer = itemView.findViewById(R.id.eji);
            progressBar = itemView.findViewById(R.id.i2d);
            // Gives the progress bar 1dp rounded corners converted to pixels for the current
            // screen.
            progressBar.setCornerRadius(DisplayUtil.dipToPx(context, 1.0F));
            progressText = itemView.findViewById(R.id.i2c);
            iconView = itemView.findViewById(R.id.i2b);
        }
    }

    private View.OnClickListener clickListener;
    private ArrayList<MusicCloudUploadFile> uploadFiles;

    @Override
    public Object getItem(int position) {
        // Delegates to getUploadFile, so it returns null instead of throwing when the position is
        // past the end.
        return getUploadFile(position);
    }

    public UploadListAdapter(View.OnClickListener clickListener, Context context) {
        this.clickListener = clickListener;
        this.context = context;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int viewType) {
        return new UploadViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.ars, viewGroup, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        MusicCloudUploadFile uploadFile = getUploadFile(position);
        // A missing file leaves the recycled row showing whatever it held before.
        if (uploadFile == null) {
            return;
        }
        UploadViewHolder viewHolder = (UploadViewHolder) holder;
        // Falls back to a fixed unknown-song label when the name is null or empty.
        viewHolder.titleView.setText(TextUtils.isEmpty(uploadFile.getSongName()) ? "未知歌曲" : uploadFile.getSongName());
        // The high-quality badge wins when both hashes are set; with neither, the drawable is
        // cleared because a recycled row may still carry one.
        if (!TextUtils.isEmpty(uploadFile.getHighQualityHash())) {
            Drawable drawable = viewHolder.itemView.getContext().getResources().getDrawable(R.drawable.ehq);
            viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else if (!TextUtils.isEmpty(uploadFile.getSqHash())) {
            viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, viewHolder.itemView.getContext().getResources().getDrawable(R.drawable.eh9), null);
        } else {
            viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // Resets status, progress and icon visibility first, since recycled holders keep the
        // previous row's state; the branches below only turn on what they need.
        viewHolder.statusView.setVisibility(View.VISIBLE);
        viewHolder.progressContainer.setVisibility(View.GONE);
        int uploadState = uploadFile.getUploadState();
        viewHolder.iconView.setVisibility(View.GONE);
        // State 2 colors the status with the failure color and picks a message from the upload
        // error code.
        if (uploadState == 2) {
            viewHolder.statusView.setTextColor(viewHolder.itemView.getContext().getResources().getColor(com.zaltatro.common.R.color.kg_musiccloud_uploading_fail_color));
            int errorCode = uploadFile.getUploadErrorCode();
            if (errorCode == -2) {
                viewHolder.statusView.setText("网络异常，请点击重试");
            } else if (errorCode == -10) {
                viewHolder.statusView.setText("云盘可存储歌曲数已达上限");
            } else if (errorCode == -3) {
                viewHolder.statusView.setText("云盘可用容量不足");
            } else if (errorCode == -4) {
                viewHolder.statusView.setText("超过上传大小限制");
            } else if (errorCode == -5) {
                viewHolder.statusView.setText("本地文件不存在");
            } else if (errorCode == -7) {
                viewHolder.statusView.setText("歌曲时长超过上传限制");
            } else if (errorCode == -8) {
                viewHolder.statusView.setText("文件异常，上传失败");
            } else if (errorCode == -9) {
                viewHolder.statusView.setText("因版权限制，该歌曲暂不支持上传");
            } else if (errorCode == -6) {
                // Example: an API error code of 403 gives the generic retry message followed by
                // (403); a code of 0 shows it without the suffix.
                int apiErrorCode = uploadFile.getErrorCode();
                String errorMsg = "上传失败，请点击重试";
                if (apiErrorCode != 0) {
                    errorMsg = errorMsg + "(" + String.valueOf(apiErrorCode) + ")";
                }
                viewHolder.statusView.setText(errorMsg);
            } else {
                // Any error code not matched above falls back to the generic retry message.
                viewHolder.statusView.setText("上传失败，请点击重试");
            }
        } else {
            viewHolder.statusView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));

            if (uploadState == 0) {
                viewHolder.statusView.setText("等待上传");
            } else if (uploadState == 4) {
                viewHolder.statusView.setText("上传暂停，请点击继续");
            } else if (uploadState == 1) {
                // In state 1 the progress bar and byte counts replace the status text.
                updateProgress(viewHolder, uploadFile);
            } else if (uploadState == 3) {
                viewHolder.iconView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setText("上传完成");
                viewHolder.statusView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            } else {
                // An unknown state shows neither status text nor progress.
                viewHolder.statusView.setVisibility(View.GONE);
            }
        }
        // Stores the position so the shared click listener can find which upload was tapped.
        viewHolder.coverView.setTag(position);
        viewHolder.coverView.setOnClickListener(clickListener);
    }

    private void updateProgress(UploadViewHolder viewHolder, MusicCloudUploadFile uploadFile) {
        viewHolder.statusView.setVisibility(View.GONE);
        viewHolder.progressContainer.setVisibility(View.VISIBLE);

        long uploadedLength = uploadFile.getUploadedLength();
        long totalLength = uploadFile.getFileSize();
        int progress = 0;
        // A zero or negative size leaves progress at 0 instead of dividing by zero.
        if (totalLength > 0) {
            // Multiplies by 100 before dividing, in long arithmetic: 2,500,000 of 10,000,000 bytes
            // gives 250,000,000 / 10,000,000 = 25.
            progress = (int) (100 * uploadedLength / totalLength);
        }
        if (DebugLog.isDebugEnabled) {
            DebugLog.log("MusicUploadTask", "setUploadProgress:  uploadedLength: " + uploadedLength);
        }
        viewHolder.progressBar.setProgress(progress);
        // Shows uploaded and total sizes, each formatted by StringUtils, separated by " / ".
        StringBuilder sb = new StringBuilder()
                .append(StringUtils.formatFileSize(uploadedLength))
                .append(" / ")
                .append(StringUtils.formatFileSize(totalLength));
        viewHolder.progressText.setText(sb);
    }


    public void setUploadFiles(ArrayList<MusicCloudUploadFile> uploadFiles) {
        // Keeps the caller's list itself and does not notify, so the caller must refresh the
        // adapter after changing it.
        this.uploadFiles = uploadFiles;
    }

    public MusicCloudUploadFile getUploadFile(int position) {
        // Returns null when no list is set or the position is past the end.
        if (uploadFiles != null && uploadFiles.size() > position) {
            return this.uploadFiles.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return uploadFiles == null ? 0 : uploadFiles.size();
    }

    @Override
    public void setPlaybackListener(AnimationHelper.AnimationCallback animationCallback) {

    }

    @Override
    public int[] getSelectedIds() {
        return new int[0];
    }
}
