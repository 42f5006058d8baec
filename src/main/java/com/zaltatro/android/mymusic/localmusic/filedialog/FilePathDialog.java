/*
 * Shows a dialog with a local track's file path in a scrollable text view, with the title and
 * negative button hidden and the positive button closing it. The constructor fills the view at
 * once. A one-shot pre-draw listener then caps the text height once the line count is known.
 * Whichever comes first, the first pre-draw or a dismiss, destroys that listener and clears the
 * field.
 */
package com.zaltatro.android.mymusic.localmusic.filedialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.widget.ViewTreeObserverRegister;

/**
 * 查看文件路径弹窗
 */
public class FilePathDialog extends BaseDialog2 {
    private TextView contentText;
    private Context context;
    private DelegateFragment fragment;
    private LocalMusic music;
    /**
     * Set only until the first pre-draw or the dismiss. Both paths null it after destroy(), so
     * destroy() runs at most once.
     */
    private ViewTreeObserverRegister layoutObserver;

    public FilePathDialog(DelegateFragment fragment, Context context, LocalMusic music) {
        super(context);
        this.context = context;
        this.fragment = fragment;
        this.music = music;
        // Runs after super(context) and depends on the body view already being in the dialog.
        // Otherwise findViewById would return null and setText would fail.
        setupContent();
    }

    @Override
    protected View makeBodyView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mt, null);
        return view;
    }

    private void setupContent() {
        setCanceledOnTouchOutside(true);
        setTitleVisible(false);
        getNegativeButton().setVisibility(View.GONE);
        setPositiveHint("我知道了");

        contentText = (TextView) findViewById(R.id.fha);
        contentText.setText(formatPath(music.getFilePath()));
        // Together with the height cap applied at pre-draw, this lets a long path scroll inside
        // the text view.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());

        layoutObserver = new ViewTreeObserverRegister();
        layoutObserver.observe(contentText, new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // getLineCount is only meaningful after layout, so the cap waits for pre-draw
                // instead of running in the constructor. Returning true lets this frame draw.
                limitContentHeight();
                if (layoutObserver != null) {
                    layoutObserver.destroy();
                    layoutObserver = null;
                }
                return true;
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Covers a dismiss that happens before the first draw, so the listener does not
                // stay registered on the view.
                if (layoutObserver != null) {
                    layoutObserver.destroy();
                    layoutObserver = null;
                }
            }
        });
    }

    private String formatPath(String path) {
        return "文件路径：" + path;
    }

    @Override
    protected void onPositiveBtnClick() {
        dismiss();
    }

    private void limitContentHeight() {
        int lineHeight = contentText.getLineHeight();
        // 超过5行时限制最大高度为4.5行
        if (contentText.getLineCount() > 5) {
            contentText.setMaxHeight((int) (lineHeight * 4.5f));
        }
    }
}
