/*
 * Shows one online horn prompt. setPrompt records receipt on a background thread, loads the cover
 * image, and writes the content plus a short highlighted jump title into the name text, cutting it
 * to two lines with an ellipsis when it runs longer. The helper works either over a ViewStub that
 * it inflates lazily or over views handed to bindView by PlayerOnlineHornPanel, which builds it
 * with a null stub. Tapping the prompt or its close button reports statistics and then hides it,
 * either through the stub's view or through the panel. bindView must have run before setPrompt,
 * because setPrompt uses the bound views directly.
 */
package com.zaltatro.android.app.player.onlinehorn;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.ksplugin.horn.OnlineHornBean;
import com.zaltatro.android.horn.stat.HornStatHelper;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.msgcenter.MessageNavigator;
import com.zaltatro.android.netmusic.discovery.helper.DiscoveryHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.stat.ResourceEntryReporter;
import com.zaltatro.fanxing.util.CloudImageHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.HashMap;
import java.util.Map;

public class PlayerOnlineHornHelper {
    /**
     * Null when the panel builds the helper; hidePanel checks it to choose between hiding the
     * inflated view and asking the panel to hide itself.
     */
    private ViewStub viewStub;
    private ImageView coverImage;
    private TextView nameText;
    private ImageView closeButton;
    /**
     * The last non-null prompt given to setPrompt, read by the click handlers and by the panel for
     * statistics; it stays null until a prompt arrives and is not cleared on hide.
     */
    private OnlineHornBean promptData;
    private AbsBaseActivity activity;
    private View rootView;
    /**
     * The owning panel in panel mode, used for hiding and to reach the exposure entity that close
     * reporting needs.
     */
    private PlayerOnlineHornPanel panel;
    /**
     * The text update built by the latest setPrompt, kept until nameText has a layout. A newer
     * prompt replaces it before the layout pass, so only the newest text is applied, and clearing
     * it after it runs prevents a second run.
     */
    private Runnable pendingTextUpdate;

    public PlayerOnlineHornHelper(ViewStub viewStub) {
        this.viewStub = viewStub;
    }

    public void setPanel(PlayerOnlineHornPanel panel) {
        this.panel = panel;
    }

    public void setActivity(AbsBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Inflates the stub at most once: a set rootView short-circuits later calls, which matters
     * because a ViewStub can be inflated only once. The new view is bound and starts hidden.
     */
    private void ensureInflated() {
        if (rootView != null) {
            return;
        }

        if (viewStub == null) {
            return;
        }

        View inflatedView = viewStub.inflate();

        bindView(inflatedView);

        rootView.setVisibility(View.GONE);
    }

    public void setPrompt(OnlineHornBean prompt) {
        if (prompt == null) {
            return;
        }
        promptData = prompt;

        // Receipt bookkeeping runs on the background executor so it stays off the calling thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HornStatHelper.record(prompt.getId());
                DiscoveryHelper.getInstance().onHornReceived();
            }
        });

        if (!TextUtils.isEmpty(prompt.getIcon())) {
            coverImage.setVisibility(View.VISIBLE);
            String coverUrl = prompt.getIcon();
            OnlineHornBean.JumpBean newJumpBean = prompt.getJumpBean();
            // For jump type 20 the cover URL is rewritten to ask for a 40dp square, converted to
            // pixels for this screen; other types load the icon URL as given.
            if (newJumpBean != null && newJumpBean.getType() == 20) {
                coverUrl = CloudImageHelper.resizeCoverUrl(coverUrl,
                        DisplayUtil.dp2px(coverImage.getContext(), 40), DisplayUtil.dp2px(coverImage.getContext(), 40));
            }
            com.bumptech.glide.Glide.with(coverImage.getContext())
                    .load(coverUrl)
                    .placeholder(R.drawable.c_v)
                    .into(coverImage);
        } else {
            coverImage.setVisibility(View.GONE);
        }


        // Text building is wrapped in a Runnable so it can be deferred, because ellipsizing needs
        // a measured layout of nameText.
        pendingTextUpdate = new Runnable() {
            @Override
            public void run() {
                final String namePrefix;
                String startedPrefix = "";
                if (!TextUtils.isEmpty(prompt.getContent())) {
                    namePrefix = prompt.getContent();
                } else {
                    namePrefix = "";
                }

                //追加标题
                if (prompt.getJumpBean() != null && !TextUtils.isEmpty(prompt.getJumpBean().getTitle())) {
                    String mStarTitle = prompt.getJumpBean().getTitle();
                    // A title longer than five characters keeps only its first five, so ABCDEFG
                    // becomes three spaces plus ABCDE; the spaces separate it from the content.
                    if (mStarTitle.length() > 5) {
                        startedPrefix = "   " + mStarTitle.substring(0, 5);
                    } else {
                        startedPrefix = "   " + mStarTitle;
                    }
                }

                // Any exception on the measuring path falls back to the plain joined text, with no
                // ellipsis and no colour.
                try {
                    SpannableString result = ellipsizeText(nameText, namePrefix, startedPrefix);
                    nameText.setText(result);
                } catch (Exception e) {
                    nameText.setText(namePrefix + startedPrefix);
                }
            }
        };

        // Without a layout, the update waits for the next global layout of nameText and runs once
        // there; otherwise it runs at once.
        if (nameText.getLayout() == null) {
            final ViewTreeObserverRegister register = new ViewTreeObserverRegister();
            register.observe(nameText, new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (pendingTextUpdate != null) {
                        pendingTextUpdate.run();
                        pendingTextUpdate = null;
                    }
                    register.destroy();
                }
            });
        } else {
            pendingTextUpdate.run();
            pendingTextUpdate = null;
        }
    }

    // 如果nameText的lineCount > 2, 则移除第二行里面超出的部分,再加上三个点
    private static SpannableString ellipsizeText(TextView nameText, String namePrefix, String startedPrefix) {
        // The ellipsis ending is three dots followed by the title, so the title is measured as
        // part of the ending; a title of three spaces plus ABCDE gives an ending of eleven
        // characters.
        String ellipsize = "...";
        if (!TextUtils.isEmpty(startedPrefix)) {
            ellipsize = ellipsize + startedPrefix;
        }
        // Unlimited lines make the layout report the real line count rather than a capped one.
        nameText.setMaxLines(Integer.MAX_VALUE);
        nameText.setText(namePrefix + startedPrefix);
        nameText.setVisibility(View.VISIBLE);
        Layout layout = nameText.getLayout();
        Paint paint = nameText.getPaint();

        // With no layout or paint there is nothing to measure, so the full highlighted text is
        // returned.
        if (layout == null || paint == null) {
            return buildHighlightText(namePrefix, startedPrefix);
        }

        int lineCount = layout.getLineCount();
        if (lineCount > 2) {
            // Layout line index 1 is the second line. Its offsets index the combined
            // content-and-title text, so the end is capped at namePrefix.length() - 1 to keep the
            // substring inside the content.
            int usefulChars = layout.getLineStart(1);
            int usefulEndChars = layout.getLineEnd(1);
            usefulEndChars = Math.min(namePrefix.length() - 1, usefulEndChars);
            CharSequence usefulCharSequence = namePrefix.subSequence(usefulChars, usefulEndChars);

            float ellipsizeWidth = paint.measureText(ellipsize, 0, ellipsize.length());
            float usefulCharSequenceWidth = paint.measureText(usefulCharSequence, 0, usefulCharSequence.length());
            float maxWidth = nameText.getMeasuredWidth();

            // If the second line plus the ending fits the measured width, the cut stays at the
            // line end, less one character when that is a newline, so the ending does not drop
            // onto a third line.
            if (maxWidth - usefulCharSequenceWidth > ellipsizeWidth) {
                if (usefulEndChars > usefulChars && namePrefix.charAt(usefulEndChars - 1) == '\n') {
                    usefulEndChars = usefulEndChars - 1;
                }
            } else {
                // 一行尾部显示不了省略号
                while (maxWidth - usefulCharSequenceWidth < ellipsizeWidth) {
                    usefulEndChars = usefulEndChars - 1;
                    if (usefulEndChars > usefulChars) {
                        usefulCharSequence = namePrefix.subSequence(usefulChars, usefulEndChars);
                        usefulCharSequenceWidth = paint.measureText(
                                usefulCharSequence, 0, usefulCharSequence.length());
                    } else {
                        break;
                    }
                }
            }

            // The title fills the last startedPrefix.length() characters of the result, and the
            // span colours exactly those with a fixed ARGB colour.
            CharSequence finalNamePrefixString = namePrefix.subSequence(0, usefulEndChars);
            SpannableString finalNameString = new SpannableString(finalNamePrefixString + ellipsize);
            if (!TextUtils.isEmpty(startedPrefix)) {
                finalNameString.setSpan(new ForegroundColorSpan(0xff33aaff),
                        finalNameString.length() - startedPrefix.length(), finalNameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return finalNameString;
        }
        return buildHighlightText(namePrefix, startedPrefix);
    }

    /**
     * Joins the content and title and colours the title as in the ellipsized case; with an empty
     * title the text gets no span.
     */
    private static SpannableString buildHighlightText(String namePrefix, String startedPrefix) {
        SpannableString distributionName = new SpannableString(namePrefix + startedPrefix);
        if (!TextUtils.isEmpty(startedPrefix)) {
            distributionName.setSpan(new ForegroundColorSpan(0xff33aaff),
                    distributionName.length() - startedPrefix.length(), distributionName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return distributionName;
    }

    public OnlineHornBean getPrompt() {
        return promptData;
    }

    /**
     * Looks up the cover, text and close views and wires the close button. Both the stub path and
     * the panel call this, and every other method that touches views depends on it having run.
     */
    public void bindView(View view) {
        rootView = view;
        coverImage = (ImageView) view.findViewById(R.id.imz);
        nameText = (TextView) view.findViewById(R.id.in0);
        closeButton = (ImageView) view.findViewById(R.id.in1);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click-tracking failures are swallowed so they cannot stop the close handling.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // On close, the two type-20 reports run first, then a close statistic with the
                // prompt id (or an empty string when there is no prompt), then hiding.
                reportClose();
                openResourceDetail();
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.ONLINE_HORN_CLOSE)
                        .setSvar1(promptData != null ? String.valueOf(promptData.getId()) : ""));
                hidePanel();
            }
        });
    }

    /**
     * Only for type-20 jumps, sends the close event with aid and rid taken from the jump params;
     * String.valueOf turns a missing key into the text null. Any exception is swallowed so
     * reporting never blocks the close.
     */
    private void reportClose() {
        try {
            if (promptData != null && rootView != null) {
                OnlineHornBean.JumpBean jump = promptData.getJumpBean();
                if (jump != null) {
                    if (jump.getType() == 20) {
                        Map<String, String> realData = new HashMap<>();
                        realData.put("aid", String.valueOf(jump.getParams().get("kugouId")));
                        realData.put("rid", String.valueOf(jump.getParams().get("roomid")));
                        UmsAgent.onEventWithMapParams(rootView.getContext()
                                .getApplicationContext(), "fx_livenotice_live_black_box_close", "", realData);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reports a close for the panel's exposure entity only in panel mode, only after the panel has
     * stored one, and only when its context is an Activity; exceptions are swallowed.
     */
    private void openResourceDetail() {
        try {
            if (panel != null && promptData != null && rootView != null) {
                OnlineHornBean.JumpBean jump = promptData.getJumpBean();
                if (jump != null) {
                    if (jump.getType() == 20 &&
                            panel.getFxResourceBiEntity() != null && panel.getContext() instanceof Activity) {
                        ResourceEntryReporter.getInstance()
                                .reportClose((Activity) panel.getContext(), panel.getFxResourceBiEntity());
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Called by the panel's click listener. It does nothing until a prompt is set; after that it
     * reports the click, opens the message centre and hides.
     */
    public void onPromptClick() {
        if (promptData == null) {
            return;
        }
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.ONLINE_HORN_CLICK)
                .setSvar1(String.valueOf(promptData.getId())));
        addToMsgCenter(promptData);
        hidePanel();
    }

    private void addToMsgCenter(OnlineHornBean prompt) {
        // Uses the activity given to setActivity; the 4 is passed to the navigator unchanged.
        MessageNavigator.navigate(activity.getDelegate().getMainContainer(), prompt, 4);
    }

    /**
     * Notifies dismissal, then hides the stub's view when built over a stub, or otherwise asks the
     * panel to hide without tracking the view pager.
     */
    private void hidePanel() {
        DiscoveryHelper.getInstance().onHornDismissed();
        if (viewStub != null) {
            hideView();
        } else if (panel != null) {
            panel.setPanelVisible(false, false);
        }
    }

    /**
     * Inflates first if needed, so hiding before any show leaves an inflated but hidden view;
     * setVisibility is skipped when the view is already GONE.
     */
    public void hideView() {
        ensureInflated();
        if (rootView != null && rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }
}
