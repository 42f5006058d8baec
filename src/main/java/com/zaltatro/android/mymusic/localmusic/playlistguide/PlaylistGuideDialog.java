/*
 * Builds the playlist download guide as a full-width dialog with side padding. The constructor
 * sizes the window first, then inflates the layout, styles the hint text and makes this class the
 * click listener of both buttons before setting the content view. A click is first reported to the
 * data collector and then handled. The close button only dismisses. The playlist button opens the
 * local music page from the top fragment, then dismisses.
 */
package com.zaltatro.android.mymusic.localmusic.playlistguide;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.mymusic.localmusic.LocalMusicMainFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * 歌单下载引导
 */
public class PlaylistGuideDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private View view, playlistButton, closeButton;
    private TextView hintText, manageText;

    public PlaylistGuideDialog(Context context) {
        super(context, R.style.ew);
        this.context = context;
        init();
    }

    private void inflateView() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.ank, null);
    }

    private void initViews() {
        hintText = (TextView) view.findViewById(R.id.hrz);
        String str = "下载的歌单现在可以在本地音乐";
        Spannable spannable = new SpannableString(str);
        // Two separate span objects are needed because setting the same span object again on a
        // Spannable moves it instead of adding a second range.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0d96ff"));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#0d96ff"));
        // Colors characters 3–4 and 10–13 of the 14-character hint, since each end index is
        // exclusive.
        spannable.setSpan(colorSpan, 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(colorSpan2, 10, 14, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        hintText.setText(spannable);

        manageText = (TextView) view.findViewById(R.id.hs0);
        manageText.setText("查看和管理啦");

        playlistButton = view.findViewById(R.id.hs1);
        playlistButton.setOnClickListener(this);
        closeButton = view.findViewById(R.id.hrx);
        closeButton.setOnClickListener(this);
    }

    private void init() {
        // Window padding and size are applied before the content view is set.
        setupWindow(context);
        inflateView();
        initViews();
        setContentView(view);
        setCanceledOnTouchOutside(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    private void setupWindow(Context context) {
        Window window = getWindow();
        if (window != null) {
            // A 43 dp padding on the decor view, with MATCH_PARENT width, leaves that gap at both
            // sides, while the height follows the content.
            int padding = DisplayUtil.dipToPx(context, 43.0f);
            window.getDecorView().setPadding(padding, 0, padding, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Any failure in click collection is swallowed so that it cannot stop handleClick from
            // running.
            DataCollector.getInstance().collectClick(view);
        } catch (Throwable th) {
        }

        handleClick(view);
    }

    public void handleClick(View view) {
        // Ids other than the close and playlist buttons are ignored and leave the dialog open.
        switch (view.getId()) {
            case R.id.hrx: {
                dismiss();
                break;
            }
            case R.id.hs1: {
                // Navigation runs before the dismiss. The dialog still closes when no top fragment
                // exists and nothing is opened.
                openLocalMusic();
                dismiss();
                break;
            }

        }
    }

    private void openLocalMusic() {
        AbsFrameworkFragment fragment = FragmentLauncher.getTopFragment();
        if (fragment != null) {
            // The static field is set before navigation so that the started local music page can
            // read it.
            LocalMusicMainFragment.sourceType = 1;
            NavigationUtils.startLocalAudios(fragment);
        }
    }
}
