/*
 * Watches a fragment's resume and focus events, and once both have held for 200 ms it reads the
 * first clipboard item and may offer it in a confirmation dialog for AI reading. The text is
 * filtered first: punctuation-only text, numeric text and non-link text under 20 characters are
 * skipped. It is then compared with the text that LongAudioPreference stored at the last dialog
 * answer. Web URLs prompt at once, while other links go through the network-check presenter, whose
 * callback onConnectionChecked applies the same rules again. The mode value decides which kinds of
 * content may prompt, and which title and trace labels are used.
 */
package com.zaltatro.android.aiRead.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.aiRead.mvp.network.INetworkCheckPresenter;
import com.zaltatro.android.aiRead.mvp.network.NetworkCheckView;
import com.zaltatro.android.aiRead.make.AiReadDialog;
import com.zaltatro.android.aiRead.make.EasyTraceReporter;
import com.zaltatro.android.aiRead.presenter.NetworkCheckPresenter;
import com.zaltatro.android.aiRead.util.UrlTextUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class ClipboardPasteController implements NetworkCheckView {

    private DelegateFragment fragment;
    private Context context;
    /**
     * Text from the latest clipboard read. It is shared by the dialog message, the confirm
     * callback and the trace reports, and is overwritten on every check.
     */
    private String clipText;
    /**
     * Set by showPasteDialog before the dialog shows, and read by the positive click, so the
     * confirmation reports the kind of content the dialog was opened for.
     */
    private boolean isWebState;
    private int mode=3;
    private AiReadDialog confirmDialog;

    INetworkCheckPresenter presenter;
    PasteConfirmListener pasteListener;

    /**
     * Both flags must be true before the clipboard is checked, and each is set only by its own
     * delayed runnable.
     */
    boolean hasFocus =false;
    boolean isResumed = false;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Separate tokens let onPause and onFocusLost cancel only their own pending runnable and leave
     * the other one in place.
     */
    private final Object resumeToken = new Object();
    private final Object focusToken = new Object();

    public interface PasteConfirmListener {
        void onConfirm(String text, boolean isLink);
    }

    public ClipboardPasteController(DelegateFragment fragment, int mode) {
        context=fragment.getContext();
        this.fragment=fragment;
        this.mode=mode;
        presenter=new NetworkCheckPresenter(this);
    }

    public void onFocusLost() {
        // Cancelling here means a focus loss within 200 ms of gaining focus keeps hasFocus false.
        mainHandler.removeCallbacksAndMessages(focusToken);
        hasFocus =false;
    }

    public void onPause(){
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        mainHandler.removeCallbacksAndMessages(resumeToken);
        isResumed =false;
    }
    public void onResume(){

        // 200ms 后才真正执行
        mainHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // The check runs from whichever of the two delayed runnables finds the other flag
                // already set.
                isResumed = true;
                if (isReadyToPaste()) {
                    checkAndPaste();
                }
            }
        }, resumeToken, SystemClock.uptimeMillis() + 200);
    }
    public void onFocusGained() {

        // 200ms 后才真正执行
        mainHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                hasFocus = true;
                if (isReadyToPaste()) {
                    checkAndPaste();
                }
            }
        }, focusToken, SystemClock.uptimeMillis() + 200);
    }
    public void release(){
        // A null token removes every pending callback, so both the resume runnable and the focus
        // runnable are dropped.
        mainHandler.removeCallbacksAndMessages(null);
        presenter.detach();
        pasteListener = null;
    }

    /* 检测剪切板中的粘贴内容 */
    private void checkClipboard() {
        if (!hasClipboardContent()) return;

        clipText = readClipboardText(context);
        if (TextUtils.isEmpty(clipText)) return;

        // 过滤特殊文本
        String filteredText = UrlTextUtils.stripPunctuation(clipText);
        // Text that is empty after stripping punctuation held only punctuation and is ignored, as
        // is purely numeric text.
        if (filteredText.length() == 0) return;
        if (UrlTextUtils.isNumeric(filteredText)) return;

        // 获取状态信息
        String storedText = getStoredText();
        boolean webState = isWebMode();

        // 处理分支逻辑
        if (isSupportedUrl(clipText)) {
            // 检查条件并决定网络检查
            if (shouldPaste(webState, storedText)) {
                // A web URL prompts at once. Any other link is prefixed and sent to the presenter,
                // which answers through onConnectionChecked.
                if (UrlTextUtils.isWebUrl(extractUrl(clipText))){
                    showPasteDialog(true);
                }else {
                    // 交由 presenter 检查链接
                    String cleanUrl = UrlTextUtils.ensureHttpPrefix(extractUrl(clipText));
                    presenter.checkConnection(cleanUrl,false);
                }
            }
        } else {
            // 非URL情况处理
            maybeShowDialog(webState, storedText);
        }
    }

    /* 检查剪切板是否有数据, 有则 true */
    private boolean hasClipboardContent() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboard.hasPrimaryClip()) {
            return false;
        }
        return true;
    }

    public String readClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();

        // Only the first clip item is used. An empty clip, or a first item with no text, gives "".
        if (clipData.getItemCount() == 0) return "";

        ClipData.Item item = clipData.getItemAt(0);
        if (item == null || TextUtils.isEmpty(item.getText())) return "";

        // Trimming makes whitespace-only clips return "", which checkClipboard treats as nothing
        // to paste.
        String text = item.getText().toString().trim();
        return TextUtils.isEmpty(text) ? "" : text;
    }

    // 链接检测
    private boolean isSupportedUrl(String text) {
        String url = UrlTextUtils.extractUrl(text);
        return UrlTextUtils.isUrl(url);
    }

    // 提取纯链接
    private String extractUrl(String text) {
        return UrlTextUtils.extractUrl(text);
    }

    // 粘贴条件
    private boolean shouldPaste(boolean webState, String storedText) {
        // Once any dialog answer has set the web flag, a prompt needs stored text that is
        // non-empty and different. For example, stored "abc" with clipboard "abc" gives false, and
        // stored "" gives false. Before any answer, it always gives true.
        return !webState || (webState && !TextUtils.isEmpty(storedText) && !storedText.equals(clipText));
    }

    // 非链接文本的弹窗处理
    private void maybeShowDialog(boolean webState, String storedText) {
        // Non-link text is only offered when it is 20 characters or longer. A 19-character string
        // returns here without prompting.
        if (clipText != null && clipText.length() < 20) {
            return;
        }
        if (shouldPaste(webState, storedText)) {
            showPasteDialog(false);
        }
    }

    // 页面可见且获得焦点时才检查
    private boolean isReadyToPaste() {
        return isResumed && hasFocus;
    }

    private void checkAndPaste() {
        // While this preference flag is set, the clipboard is not read at all.
        if (LongAudioPreference.getInstance().isAiReadMainSlideGuide()) {
            return;
        }
        checkClipboard(); // 直接触发检查
    }

    private String getStoredText() {
        return LongAudioPreference.getInstance().getAiReadMakeClipManager();
    }

    private boolean isWebMode() {
        return LongAudioPreference.getInstance().isAiReadMakeClipClick();
    }

    private void showPasteDialog(boolean isLink) {
        // Links are not offered in low data mode, and mode 2 rejects text while mode 1 rejects
        // links.
        if (UrlTextUtils.isLowDataMode(fragment.getContext()) && isLink) return;

        if (!isLink&&mode==2) return;
        if (isLink&&mode==1) return;

        // The dialog is built once and reused. Its click handlers read clipText and isWebState at
        // click time, so they act on the values from the latest call.
        if (confirmDialog == null) {
            confirmDialog = new AiReadDialog(context);
            confirmDialog.setTitleVisible(true);
            confirmDialog.setTitleTextSize(16.0F);
            confirmDialog.getTitleView().setPadding(0, 0, 0, DisplayUtils.dp2px(21.0F));
            confirmDialog.getTitleView().getPaint().setFakeBoldText(true);
            confirmDialog.setPositiveHint("开始AI朗读");
            confirmDialog.setNegativeHint("取消");
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    // The listener gets the original clipboard text, while the preference below
                    // stores the dialog's possibly edited text.
                    if (pasteListener != null) pasteListener.onConfirm(clipText, isWebState);
                    // Both buttons store the edited text and set the flag, so later checks compare
                    // the clipboard against this saved text through shouldPaste.
                    LongAudioPreference.getInstance().setAiReadMakeClipManager(getEditedText());
                    LongAudioPreference.getInstance().setAiReadMakeClipClick(true);
                    onPasteConfirmed(isWebState);
                    confirmDialog.dismiss();
                }

                @Override
                public void onNegativeClick() {
                    LongAudioPreference.getInstance().setAiReadMakeClipManager(getEditedText());
                    LongAudioPreference.getInstance().setAiReadMakeClipClick(true);
                    EasyTraceReporter.report(EasyTraceKeys.AI_READ_CLIP_DIALOG_CANCEL);
                    confirmDialog.dismiss();
                }

                @Override
                public void onOptionClick(DialogOption option) {}
            });
        }

        this.isWebState = isLink;
        confirmDialog.setMessage(clipText);

        String tempTitle = "";
        // Mode 3 picks the title from the content kind, and modes 2 and 1 use fixed titles. Any
        // other mode leaves the title empty.
        switch (this.mode) {
            case 3:
                if(isLink){
                    tempTitle = "你是否想粘贴并AI朗读以下网页";
                }else {
                    tempTitle = "你是否想粘贴并AI朗读以下文本";
                }
                break;
            case 2:
                tempTitle = "你是否想粘贴并AI朗读以下网页";
                break;
            case 1:
                tempTitle = "你是否想粘贴并AI朗读以下文本";
                break;
        }
        confirmDialog.setTitle(tempTitle);

        // If the dialog is already showing, only its message and title change. The show trace is
        // still reported on every call.
        if (!confirmDialog.isShowing()) confirmDialog.show();
        trackPageView();
    }

    private void trackPageView() {
        // Any mode other than 1 or 2 is reported with the third page label.
        if(mode ==1){
            EasyTraceReporter.reportWithValue(EasyTraceKeys.AI_READ_CLIP_DIALOG_SHOW,"文本编辑页");
        }else if(mode ==2){
            EasyTraceReporter.reportWithValue(EasyTraceKeys.AI_READ_CLIP_DIALOG_SHOW,"网页编辑页");
        }else {
            EasyTraceReporter.reportWithValue(EasyTraceKeys.AI_READ_CLIP_DIALOG_SHOW,"广场页");
        }
    }

    private void onPasteConfirmed(boolean isLink) {
        // Mode 1 always reports a text paste and mode 2 always reports a link paste. Otherwise the
        // kind of content the dialog was opened for decides.
        if(mode==1){
            reportTextPaste();
        }else if (mode==2){
            reportLinkPaste();
        }else{
            if(isLink){
                reportLinkPaste();
            }else {
                reportTextPaste();
            }
        }

    }
    private void reportTextPaste() {
        // The same clipboard text is passed for both trace values.
        EasyTraceReporter.reportSvar2AndAbsSvar3(
                EasyTraceKeys.AI_READ_CLIP_DIALOG_CONFIRM,
                clipText,
                clipText
        );
    }
    private void reportLinkPaste() {
        try {
            // The host comes from the prefixed URL, so Uri.parse can find it even for a link
            // copied without a scheme. Any exception skips the report.
            String cleanUrl = UrlTextUtils.ensureHttpPrefix(UrlTextUtils.extractUrl(clipText));
            Uri url = Uri.parse(cleanUrl);
            EasyTraceReporter.reportSvar2AndAbsSvar3(
                    EasyTraceKeys.AI_READ_CLIP_DIALOG_CONFIRM,
                    UrlTextUtils.escapeParams(UrlTextUtils.extractUrl(clipText)),
                    url.getHost()
            );
        } catch (Exception ignored) {}
    }

    private String getEditedText() {
        // Reads the dialog's text field, which may differ from clipText if the user edited it.
        return confirmDialog.getmText().getText().toString();
    }

    @Override
    public void onConnectionChecked(boolean isLink, boolean retry) {
        String storedText = getStoredText();
        boolean webState = isWebMode();

        if(isLink){
            if (shouldPaste(webState, storedText)) {
                showPasteDialog(true);
            }
        }else {
            maybeShowDialog(webState, storedText);
        }
    }

    public void setPasteListener(PasteConfirmListener listener) {
        this.pasteListener = listener;
    }

}
