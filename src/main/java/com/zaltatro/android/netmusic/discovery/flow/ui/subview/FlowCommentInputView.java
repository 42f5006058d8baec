/*
 * Builds and runs an in-page input panel for comments or recommendation text on a web-backed
 * fragment. The constructor looks up the panel, editor, send and cancel views, then wires them in
 * one of two ways chosen by uiMode. Mode 1 adds a counter asking for 12 characters and caps input
 * at 2048. Mode 2 hides the header views, tints the send button with a given color, and caps input
 * at maxLength when it is positive. Both paths keep send disabled until text exists and end by
 * creating a CommentInputController. Send hands the text to the page's script as JSON and closes
 * the panel; the backdrop and cancel only close it.
 */
package com.zaltatro.android.netmusic.discovery.flow.ui.subview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.AlphableTextView;
import com.zaltatro.android.app.flexowebview.AbsFlexoLogicFragment;
import com.zaltatro.android.app.msgchat.widget.EmoticonsEditText;
import com.zaltatro.android.app.msgchat.widget.TextLengthWatcher;
import com.zaltatro.android.app.player.comment.CommentWebFragment;
import com.zaltatro.android.netmusic.discovery.flow.widget.CommentInputController;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流动页 评论或推荐语输入栏位
 */
public class FlowCommentInputView implements View.OnClickListener {

    /**
     * Assigned only after the fragment's root view is found. It is the source of context,
     * activity, child views and the script channel used by dispatchClick.
     */
    private AbsFlexoLogicFragment fragment;

    // 离屏评论输入框 包含表情
    private EmoticonsEditText inputEditText;
    // 发送按钮
    private AlphableTextView sendButton;
    // 评论输入面板
    private View panelView;
    // 取消按钮
    private View cancelView;
    // 输入评论或推荐语输入显示
    private int type;

    // 是否处于推荐语状态，否则是评论状态
    private boolean recommendMode;
    /**
     * Created at the end of either setup path. showInputWithHint and setRecommendMode keep its
     * recommend flag in step with recommendMode, and onDestroy releases it.
     */
    private CommentInputController inputController;

    // 输入内容长度限制
    private int maxLength = 0;


    /**
     * Uses no length cap, type 0 (label 评论) and a fixed send-button color. A maxLength of 0 skips
     * the length watcher in the mode 2 path.
     */
    public FlowCommentInputView(AbsFlexoLogicFragment fragment, boolean recommendMode, int uiMode) {
        this(fragment, recommendMode, uiMode, 0, 0, "#8846FF");
    }

    /**
     * maxLength and type are stored before the root check, so they hold even when setup is
     * skipped. uiMode 1 selects the recommend panel and 2 the hidden-header input; any other value
     * only looks up the views.
     */
    public FlowCommentInputView(AbsFlexoLogicFragment fragment, boolean recommendMode, int uiMode, int maxLength, int type, String color) {
        View root = fragment.getView();
        this.maxLength = maxLength;
        this.type = type;
        if (root == null) {
            return;
        }
        this.fragment = fragment;
        this.recommendMode = recommendMode;
        // Runs before either setup method; both return early if panelView was not found.
        findViews();
        if (uiMode == 1) {
            CommentPanelViews views = new CommentPanelViews();
            views.bindViews(root);
            setupRecommendPanel(views);
        } else if (uiMode == 2) {
            HiddenPanelViews views = new HiddenPanelViews();
            views.bindHiddenViews(root);
            setupInput(color);
        }

    }

    /**
     * The send button starts unclickable at 30% alpha and turns on at the first character. Its
     * background is a rounded rectangle filled with colorString.
     */
    private void setupInput(String colorString) {
        if (panelView == null) {
            return;
        }

        sendButton.setOnClickListener(this);
        sendButton.setClickable(false);
        sendButton.setCanChange(false);
        sendButton.setAlpha(0.3f);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // 25f * 2 gives a 50dp radius, converted to pixels for the screen's density.
        background.setCornerRadius(DisplayUtils.dipToPx(getContext(), 25f * 2));

        // Color.parseColor throws on a string it cannot read. The catch falls back to a bundled
        // rounded drawable, so a bad color does not stop the rest of setup.
        try {
            background.setColor(Color.parseColor(colorString));
            sendButton.setBackground(background);
        } catch (Exception e) {
            sendButton.setBackgroundResource(R.drawable.miniapp_game_common_widget_solid_corner);
            e.printStackTrace();
        }

        inputEditText.setOnTextChangedInterface(new EmoticonsEditText.OnTextChangedInterface() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the editor's whole text rather than the changed segment, so deleting back
                // to empty disables send again.
                if (inputEditText.getText().length() < 1) {
                    sendButton.setClickable(false);
                    sendButton.setCanChange(false);
                    sendButton.setAlpha(0.3f);
                } else {
                    sendButton.setClickable(true);
                    sendButton.setCanChange(true);
                    sendButton.setAlpha(1.0f);
                }
            }
        });
        inputEditText.setSelectAllOnFocus(false);
        // The panel starts hidden; showInput or showInputWithHint reveal it.
        panelView.setVisibility(View.GONE);
        // A click on the panel's own area is routed through dispatchClick and closes it, the same
        // as cancel.
        panelView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // A maxLength of 0 or less adds no watcher. When the limit is passed, the toast joins the
        // type label and the limit; for example, type 1 with maxLength 30 shows 推荐语最大长度为30.
        if (maxLength > 0) {
            TextLengthWatcher watcher = new TextLengthWatcher(maxLength, inputEditText);
            watcher.setExceedListener(new TextLengthWatcher.LengthExceedListener() {
                @Override
                public void onExceed(EditText editText, Editable s) {
                    String msg = String.format(Locale.CHINA, "最大长度为%d",
                            maxLength);
                    ToastUtils.show(getContext(), getTypeLabel(type) + msg);
                }
            });
            inputEditText.addTextChangedListener(watcher);
        }
        inputController = new CommentInputController(
                fragment, fragment.getView(), fragment.getWebView(),
                recommendMode);
    }



    /**
     * Header views of the mode 1 layout: the icon, the entry text that opens the topic page, and
     * the remaining-character counter.
     */
    private static class CommentPanelViews {
        // 众名妙评标记
        ImageView iconView;
        // 入口文字
        TextView actionView;
        // 输入剩余字数提示
        TextView countView;

        public void bindViews(View root){
            iconView = root.findViewById(com.zaltatro.android.remix.R.id.az5);
            actionView = root.findViewById(com.zaltatro.android.remix.R.id.drn);
            countView = root.findViewById(com.zaltatro.android.remix.R.id.drm);
        }

    };

    /**
     * The same three ids for mode 2, looked up only to hide them. The holder is a local in the
     * constructor and is not kept.
     */
    private static class HiddenPanelViews {
        // 众名妙评标记
        ImageView iconView;
        // 入口文字
        TextView actionView;
        // 输入剩余字数提示
        TextView countView;

        public void bindHiddenViews(View root){
            iconView = root.findViewById(com.zaltatro.android.remix.R.id.az5);
            actionView = root.findViewById(com.zaltatro.android.remix.R.id.drn);
            countView = root.findViewById(com.zaltatro.android.remix.R.id.drm);
            iconView.setVisibility(View.GONE);
            actionView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        }
    };

    // 查找子界面
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Unchecked cast: if the id names a view of another type, the caller's assignment throws
        // ClassCastException.
        return (T) fragment.findViewById(id);
    }

    // 获取Context
    public Context getContext() {
        return fragment.getContext();
    }

    /**
     * When the panel id is absent, the other three views stay null. Both setup methods and
     * showInputWithHint check panelView before using them.
     */
    private void findViews() {
        panelView = findView(com.zaltatro.android.remix.R.id.hfv);
        if (panelView == null) {
            return;
        }
        cancelView = findView(com.zaltatro.android.remix.R.id.c57);
        inputEditText = findView(com.zaltatro.android.remix.R.id.vi);
        sendButton = findView(com.zaltatro.android.remix.R.id.n3);
    }

    /**
     * Sets up the mode 1 panel: rounded backgrounds for the editor and send button, a counter
     * asking for at least 12 characters, and send enabled from 1 character. The entry text opens
     * the topic comment page, and input is capped at 2048 characters no matter what maxLength was
     * given.
     */
    @SuppressWarnings("deprecation")
    private void setupRecommendPanel(final CommentPanelViews views) {
        if (panelView == null) {
            return;
        }
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(DisplayUtils.dipToPx(getContext(), 13));
        gd.setStroke(DisplayUtils.dipToPx(getContext(), 0.5f), 0x14000000);
        gd.setColor(0x14666666);
        inputEditText.setBackgroundDrawable(gd);

        gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(DisplayUtils.dipToPx(getContext(), 13));
        gd.setColor(0xff2299ed);
        sendButton.setBackgroundDrawable(gd);

        sendButton.setOnClickListener(this);

        // Before any typing the counter already reads 12.
        views.countView.setText(Html.fromHtml("还需<font color=\"#ff0000\">" + 12
                        + "</font>字"));

        sendButton.setClickable(false);
        sendButton.setCanChange(false);
        sendButton.setAlpha(0.3f);

        inputEditText.setOnTextChangedInterface(new EmoticonsEditText.OnTextChangedInterface() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // left holds the typed length, and the counter shows 12 minus it. For example, 5
                // characters show 还需7字 with the 7 in red; 12 or more hide the counter.
                int left = inputEditText.getText().length();

                if (left < 12) {
                    views.countView.setText(Html
                            .fromHtml("还需<font color=\"#ff0000\">" + (12 - left)
                                    + "</font>字"));
                    views.countView.setVisibility(View.VISIBLE);
                } else {
                    views.countView.setVisibility(View.GONE);
                }

                // The send state does not depend on the 12-character counter; one character is
                // enough to enable it.
                if (left < 1) {
                    sendButton.setClickable(false);
                    sendButton.setCanChange(false);
                    sendButton.setAlpha(0.3f);
                } else {
                    sendButton.setClickable(true);
                    sendButton.setCanChange(true);
                    sendButton.setAlpha(1.0f);
                }

            }
        });
        inputEditText.setSelectAllOnFocus(false);
        panelView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        views.actionView.setOnClickListener(new View.OnClickListener() {
            /**
             * 进入众名妙评页面
             */
            public void openCommentPage(View view) {
                // Does nothing when MusicStoreUtils.isAvailable reports false for this context.
                if (!MusicStoreUtils.isAvailable(getContext())) return;
                // The topic config's key becomes the web_url of the opened page. Both flags switch
                // off the title menu and the playing bar there.
                CommentUtils.ConfigPair pair = CommentUtils.loadTopicConfig();
                Bundle evnentBundle = new Bundle();
                evnentBundle.putBoolean("felxo_fragment_has_title_menu", false);//不显示右上角菜单
                evnentBundle.putBoolean("felxo_fragment_has_playing_bar", false);
                evnentBundle.putString("web_url", pair.getKey());
                // Copies cmt_code_generator from this fragment's own arguments into the new page.
                evnentBundle.putString("cmt_code_generator", fragment.getArguments().getString("cmt_code_generator"));
                fragment.startFragment(CommentWebFragment.class, evnentBundle);
            }
            @Override
            public void onClick(View v) {
                try {
                    // Tracking errors are swallowed so they cannot stop the page from opening.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                openCommentPage(v);

            }

        });

        // The entry text keeps its layout default unless the topic config exists and has a
        // non-empty value.
        CommentUtils.ConfigPair topicConfig = CommentUtils.loadTopicConfig();
        if (topicConfig != null && !TextUtils.isEmpty(topicConfig.getValue())) {
            views.actionView.setText(topicConfig.getValue());
        }

        // Tints the icon with a skin color and sets its alpha to 0x7F of 255, about half opacity.
        Drawable drawable = views.iconView.getDrawable();
        drawable.setColorFilter(SkinManager2.getInstance().getSkinColor(0xffffffff - 0x999999));
        //半透明
        drawable.setAlpha(0x7F);

        // Fixed at 2048 here; the constructor's maxLength only applies in mode 2.
        TextLengthWatcher watcher = new TextLengthWatcher(2048, inputEditText);
        watcher.setExceedListener(new TextLengthWatcher.LengthExceedListener() {
            @Override
            public void onExceed(EditText editText, Editable s) {
                String msg = "最大长度为2048";
                ToastUtils.show(getContext(), getTypeLabel(type) + msg);
            }
        });
        inputEditText.addTextChangedListener(watcher);

        inputController = new CommentInputController(fragment,
                fragment.getView(),
                fragment.getWebView(), recommendMode);
    }



    /**
     * Routes clicks by view id; ids other than send, panel and cancel are ignored.
     */
    public void dispatchClick(View view) {
        int id = view.getId();
        if (id == com.zaltatro.android.remix.R.id.n3) {
            try {
                JSONObject json = new JSONObject();
                json.put("detail",
                        inputEditText.getText().toString());
                // Wrapping the text in a JSONObject under "detail" escapes quotes and line breaks
                // before it is placed inside the script call.
                fragment.loadUrl("javascript:KgWebMobileCall.getCommentText("
                        + json.toString() + ")");
                // The editor is cleared only when building the JSON succeeds, but the panel closes
                // either way.
                inputEditText.setText("");
            } catch (JSONException e) {
                DebugLog.e(e);
            }
            hideInput();
        } else if (id == com.zaltatro.android.remix.R.id.hfv
                || id == com.zaltatro.android.remix.R.id.c57) {
            hideInput();
        }
    }

    /**
     * Hides the panel, then the soft keyboard tied to the editor.
     */
    public void hideInput() {
        setPanelVisible(false);
        DisplayUtils.hideSoftInput(getActivity(),
                inputEditText);
    }

    // 获取Activity
    public Activity getActivity() {
        return fragment.getActivity();
    }

    // 显示通用的评论输入框 hint动态为评论输入的内容
    public void showInputWithHint(String hint) {
        // Does nothing when the panel was never found, so inputController is not reached in that
        // case.
        if (panelView == null) {
            return;
        }
        // Showing the panel always switches it and the controller to recommend mode, whatever was
        // set before.
        recommendMode = true;
        inputController.setRecommend(recommendMode);
        panelView.setVisibility(View.VISIBLE);
        // An empty or null hint leaves the current hint in place, which is how showInput keeps it.
        if (!TextUtils.isEmpty(hint)) {
            inputEditText.setHint(hint);
        }
        inputEditText.requestFocus();
        DisplayUtils.showSoftInput(getContext(),
                inputEditText);
    }

    // 显示通用的评论输入框
    public void showInput() {
        showInputWithHint("");
    }

    /**
     * Updates the field and the controller together.
     */
    public void setRecommendMode(boolean recommendMode) {
        this.recommendMode = recommendMode;
        inputController.setRecommend(this.recommendMode);
    }

    public void setPanelVisible(boolean visible) {
        if (panelView != null) {
            if (visible) {
                panelView.setVisibility(View.VISIBLE);
            } else {
                panelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * inputController may be null if setup never ran, so it is checked first.
     */
    public void onDestroy() {
        if (inputController != null) {
            inputController.destroy();
        }
    }

    /**
     * Only 0 and 1 have labels. Any other type gives an empty prefix, so the toast shows just the
     * limit.
     */
    private String getTypeLabel(int type) {
        switch (type) {
            case 0:
                return "评论";
            case 1:
                return "推荐语";
            default:
                return "";
        }
    }

    /**
     * Every click on send, the panel and cancel arrives here. Tracking failures are ignored before
     * the click is routed.
     */
    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable ignored) {
        }
        dispatchClick(view);
    }
}
