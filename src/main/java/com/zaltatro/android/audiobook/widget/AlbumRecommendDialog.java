/*
 * Shows a message dialog that recommends an album and offers a details option and a cancel option.
 * A caller sets a confirm listener, calls bindAlbum and then show. bindAlbum fills the message,
 * rebuilds the buttons, reports a trace and wires up the clicks. show sizes the window and records
 * the show for data collection. The listener is read only when a click happens, so it can be set
 * before or after bindAlbum.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.aiRead.make.EasyTraceReporter;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class AlbumRecommendDialog extends MessageDialog {
    private AudioBookAlbumBean albumBean;
    private OnConfirmListener listener;

    public AlbumRecommendDialog(Context context) {
        super(context);
    }

    public AlbumRecommendDialog setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * Hides the title and centres the message text in the body that the parent builds.
     */
    @Override
    protected View makeBodyView() {
        View view = super.makeBodyView();
        setTitleVisible(false);
        mText.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Only the second row is marked as the cancel option. The click listener in bindAlbum tells
     * the rows apart by their label text, so the labels used here and there must stay identical.
     */
    private void addOptionRows() {
        DialogOption confirmDialogOption = new DialogOption("查看详情");
        confirmDialogOption.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        DialogOption cancelDialogOption = new DialogOption("取消");
        cancelDialogOption.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        cancelDialogOption.setCancelOption(true);
        addOptionRow(confirmDialogOption);
        addOptionRow(cancelDialogOption);
        setButtonMode(3);
    }

    /**
     * A null album leaves the dialog unchanged. Otherwise the button layout is emptied before the
     * two rows are added again, so binding twice does not stack duplicate rows.
     */
    public AlbumRecommendDialog bindAlbum(AudioBookAlbumBean albumBean) {
        if (albumBean == null) return this;
        setHeadlineColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));

        setButtonMode(2);
        getButtonLayout().removeAllViews();
        this.albumBean = albumBean;

        String message = "小编精选推荐";
        // Only source type 1 can show the album's own recommend reason, and only when that reason
        // is non-empty. Every other case keeps the default message.
        if (albumBean.getSource_type() != 1) {
            setTitleVisible(false);
            mText.setText("小编精选推荐");
            mText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        } else {
            setTitleVisible(false);
            String recommend_reason = albumBean.getRecommend_reason();
            if (!TextUtils.isEmpty(recommend_reason)) {
                message = recommend_reason;
            }
            mText.setText(message);
            mText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            // Chooses the tail that must stay visible after ellipsizing: the last five characters
            // when the message contains "》", otherwise the last two. For a 20-character message
            // with "》" the tail starts at 15. Math.max stops a 3-character message from giving -2,
            // and in that case the whole text becomes the tail.
            int last2Length = message.contains("》") ? mText.length() - 5 : mText.length() - 2;
            final int pos = Math.max(0, last2Length);
            ellipsizeWithSuffix(mText, mText.getText().subSequence(pos, mText.length()));
        }
        addOptionRows();

        EasyTraceReporter.reportIvar1And2(EasyTraceKeys.ALBUM_RECOMMEND_DIALOG, String.valueOf(albumBean.getAlbum_id()), message);

        // The positive click dismisses before it notifies the listener. The details option
        // notifies first and then dismisses.
        setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }

            @Override
            public void onOptionClick(DialogOption option) {
                if ("查看详情".equals(option.getText().toString())) {
                    if (listener != null) {
                        listener.onConfirm();
                    }

                    dismiss();

                } else if ("取消".equals(option.getText().toString())) {
                    dismiss();
                }
            }

            @Override
            public void onNegativeClick() {
                dismiss();
            }
        });
        return this;
    }

    /**
     * Posted so that it runs after layout, when the line count and width are real. When the text
     * needs more than two lines, it ellipsizes the text to two line widths minus the suffix's
     * measured width and then appends the suffix, so the end of the message stays visible. If that
     * fails, it falls back to two lines with a trailing ellipsis and drops the suffix.
     */
    private void ellipsizeWithSuffix(final TextView textView, final CharSequence suffix) {
        textView.post(new Runnable() {
            @Override
            public void run() {
                CharSequence text = textView.getText();
                TextPaint textPaint = textView.getPaint();


                if (text != null && suffix != null && textView.getLineCount() > 2) {
                    try {
                        int suffixSize = (int) Math.ceil(textPaint.measureText(suffix.toString()));
                        int requireLineWidth = textView.getWidth() * 2;
                        int cutSpace = requireLineWidth - suffixSize;

                        String plainText = text.toString().toString();
                        String cutText = (String) TextUtils.ellipsize(plainText, textPaint, cutSpace, TextUtils.TruncateAt.END);
                        textView.setText(cutText + String.valueOf(suffix));
                    } catch (Exception e) {
                        textView.setMaxLines(2);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        textView.setText(text);
                    }
                }
            }
        });
    }

    /**
     * Calls the parent's show and not the override below, so the show is recorded only once.
     * configWindow runs afterwards, so its width is the last one applied.
     */
    public void showDialog() {
        if (isShowing()) {
            dismiss();
        }
        super.show();
        configWindow(mContext);
    }

    @Override
    protected void configWindow(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();

        float f = 1.3584906f;
        // A 1080-pixel display gives (int)(1080 / 1.3584906) = 795.
        int width = (int) ((display.getWidth()) / f);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        window.setAttributes(params);
    }

    /**
     * Any failure in data collection is swallowed, so it cannot stop the dialog from showing.
     */
    @Override
    public void show() {
        showDialog();
        try {
            DataCollector.getInstance().collectShow(this);
        } catch (Throwable throwable) {
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

}
