/*
 * Binds a comment's attached playlist into an existing item layout, and routes taps on its source
 * caption to the matching jump helper. bind must run before the click and exposure methods,
 * because it tags the source views with the comment and stores the fragment and comment that those
 * methods read back. Each bind sets visibility, the cover and blurred background, the title, and
 * the source caption with its width-fitted song or playlist name. reportExposure uses the comment
 * saved by bind and a caller-owned map so that each playlist id is reported once per module name.
 */
package com.zaltatro.android.app.common.comment.addplaylist.widget;

import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.common.comment.addplaylist.util.CommentJumpHelper;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity.Playlist;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.utils.UserTagDrawables;
import com.zaltatro.android.userCenter.newest.utils.UserCenterImageUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.CustomColorTextWidthDrawable;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.HashMap;
import java.util.HashSet;

public class AddPlaylistViewHolder implements View.OnClickListener {

    /**
     * Widest the source caption may be: screen width minus 50dp, computed once when the class
     * loads. For a 1080 px screen where 50dp is 150 px, this is 930 px. A later screen-size change
     * does not update it.
     */
    private static int textMaxWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext()) - DisplayUtils.dip2px(50.0f);

    public View sourceContainer;
    public CustomColorTextWidthDrawable sourceText;
    public ImageView specialTagIcon;
    public View infoLayout;
    public TextView countText;
    public View metaRow;
    public View openTarget;
    public ImageView coverImage;
    public ImageView placeholderImage;
    public TextView titleText;
    public View subRow;
    public TextView footerText;
    public View itemView;
    /**
     * Caller-owned exposure map last passed to reportExposure. It is keyed by module name and
     * holds the playlist ids already reported.
     */
    public HashMap<String, HashSet<String>> exposureMap;
    private DelegateFragment fragment;
    private CommentEntity comment;
    private RequestManager requestManager;
    private UserTagDrawables tagDrawables;

    public AddPlaylistViewHolder(View itemView, RequestManager glide) {
        // The holder works on the child with this id inside the given view, not on the given view
        // itself. Every later lookup, and each show or hide of itemView, goes through that child.
        this.itemView = itemView.findViewById(R.id.h1p);
        requestManager = glide;
        sourceContainer = findView(R.id.h97);
        sourceText = findView(R.id.h98);
        specialTagIcon = findView(R.id.jdy);
        infoLayout = findView(R.id.iks);
        countText = findView(R.id.ikv);
        metaRow = findView(R.id.ikt);
        openTarget = findView(R.id.iko);
        coverImage = findView(R.id.h1q);
        placeholderImage = findView(R.id.ikp);
        titleText = findView(R.id.h1r);
        subRow = findView(R.id.ikr);
        footerText = findView(R.id.h1s);
        sourceText.setOnClickListener(this);
        sourceContainer.setOnClickListener(this);
    }

    public void setTagDrawables(UserTagDrawables tagDrawables) {
        this.tagDrawables = tagDrawables;
    }

    /**
     * Looks up a child of the inner itemView, returning null when that child was not found. The
     * result is cast to whatever view type the assignment needs.
     */
    private <T extends View> T findView(int id) {
        return itemView == null ? null : itemView.findViewById(id);
    }

    /**
     * Fills the views from one comment. A null comment, or one without a playlist, hides the whole
     * item and keeps the previously stored comment, fragment and tags.
     */
    public void bind(DelegateFragment fragment, CommentEntity delegateItem) {
        if (delegateItem == null) {
            PlayerUtils.hide(new View[]{itemView});
            return;
        }
        this.comment = delegateItem;

        Playlist playlist = delegateItem.getCmtPlaylist();
        if (playlist == null) {
            PlayerUtils.hide(new View[]{itemView});
            return;
        }

        int nameMaxWidth = textMaxWidth;
        // Both source views carry the comment as their tag, which handleClick reads back to choose
        // where to go.
        sourceText.setTag(comment);
        sourceContainer.setTag(comment);
        this.fragment = fragment;

        // 设置歌单封面
        String hash = playlist.getCover();
        hash = CommentJumpHelper.applyImageSize(hash);
        // A deleted playlist (is_del equal to 1) or an empty resized address falls back to the
        // fixed drawables. Otherwise Glide loads the cover with placeholder and error images.
        if (!TextUtils.isEmpty(hash) && playlist.getIs_del() != 1) {
            requestManager.load(hash).placeholder(R.drawable.f0_).error(R.drawable.f07).into(coverImage);
            // The same address feeds a blurred copy into the background image view, which has its
            // own fallback drawable.
            UserCenterImageUtils.loadBlurredCover(requestManager, hash, R.drawable.abc, placeholderImage);
        } else {
            placeholderImage.setImageResource(R.drawable.abc);
            coverImage.setImageResource(R.drawable.f07);
        }

        // 设置歌单名称
        if (playlist.getIs_del() == 1) {
            titleText.setText("歌单已被删除");
        } else if (!TextUtils.isEmpty(playlist.getName())) {
            String name = playlist.getName();
            // With tag drawables set, the name is built into tagged text by the helper. Without
            // them, the plain name is shown.
            if (tagDrawables != null) {
                titleText.setText(tagDrawables.buildTagText(name,
                        "歌单", "album_tag"));
            } else {
                titleText.setText(name);
            }
        } else {
            // An empty name shows the same deleted text as a deleted playlist.
            titleText.setText("歌单已被删除");
        }

        // 设置来源区域
        if (TextUtils.isEmpty(comment.special_child_name)) {
            // No source name means no caption. The container is hidden, and the caption's old text
            // is left as it was.
            PlayerUtils.hide(new View[]{sourceContainer});
        } else {
            PlayerUtils.show(new View[]{sourceContainer});
            StringBuilder sb = new StringBuilder();
            // Module type one reads as a song's comment section and type two as a playlist's. Any
            // other type leaves the builder empty, so the container shows with blank text.
            if (CommentUtils.isTypeOneModule(comment.moduleCode)) {
                sb.append("来自歌曲《");
                String name = comment.special_child_name;
                // Only the name is shortened, so the fixed wrapper text around it stays whole.
                name = ellipsizeSourceText(sourceText.getPaint(), name, nameMaxWidth);
                sb.append(name);
                sb.append("》评论区");
            }//
            else if (CommentUtils.isTypeTwoModule(comment.moduleCode)) {
                sb.append("来自歌单《");
                String name = comment.special_child_name;
                name = ellipsizeSourceText(sourceText.getPaint(), name, nameMaxWidth);
                sb.append(name);
                sb.append("》评论区");
            }
            sourceText.setText(sb);
        }

        // The footer, sub row and meta row are hidden on every successful bind.
        PlayerUtils.hide(footerText, subRow, metaRow);

        PlayerUtils.show(new View[]{itemView});
        // Pins the info block to the right of a sibling on every bind by changing the existing
        // layout params and then reapplying them.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ikq);
        infoLayout.setLayoutParams(layoutParams);

        // The tag icon shows only when the comment's special tag passes the fee check.
        if (MusicFeeUtils.isSpecialTag(delegateItem.getSpecial_tag())) {
            PlayerUtils.show(new View[]{specialTagIcon});
        } else {
            PlayerUtils.hide(new View[]{specialTagIcon});
        }

        // Both color arguments get the skin's comment-name color, so the caption follows the
        // current theme.
        int commentNameColor = SkinManager2.getInstance().getColor(SkinColorType.COMMENT_NAME);
        sourceText.applyColors(commentNameColor, commentNameColor);
    }

    /**
     * 省略来源文本
     */
    private String ellipsizeSourceText(TextPaint paint, String name, int maxWidth) {

        // The fixed part is measured from the playlist wording for both module types, and the name
        // is measured on its own.
        int fixedSize = (int) paint.measureText("来自歌单《》评论区");
        int submittedWidth = (int) paint.measureText(name);
        int padding = DisplayUtils.dip2px(2.0f);

        // As a side effect, the caption gets start and end icons, each bounded to a square of its
        // intrinsic width, with a 2dp gap. Their widths are counted in the budget below.
        Drawable startDrawable = KGCommonApplication.getContext().getResources().getDrawable(R.drawable.eed);
        int w1 = startDrawable.getIntrinsicWidth();
        startDrawable.setBounds(0, 0, w1, w1);

        Drawable endDrawable = KGCommonApplication.getContext().getResources().getDrawable(R.drawable.eec);
        int w2 = endDrawable.getIntrinsicWidth();
        endDrawable.setBounds(0, 0, w2, w2);

        sourceText.setCompoundDrawables(startDrawable, null, endDrawable, null);
        sourceText.setCompoundDrawablePadding(padding);

        // Icons plus two gaps. Example: icons of 24 px each and a 6 px gap give 6*2+24+24 = 60 px.
        int composedSize = padding * 2 + w1 + w2;
        // Worked case: a budget of 930 with fixed text 200, name 650 and icons 60 gives a total of
        // 910, which fits, so the name is returned untouched.
        if (maxWidth >= fixedSize + submittedWidth + composedSize) {
            return name;
        }

        // Otherwise the name gets what is left. A 700 px name makes the total 960, which exceeds
        // 930, so the name is cut to 930-200-60 = 670 px with a trailing ellipsis.
        maxWidth = maxWidth - fixedSize - composedSize;
        CharSequence ellipsizeText = TextUtils.ellipsize(name, paint, maxWidth, TextUtils.TruncateAt.END);
        // When truncation yields nothing, for example when the remaining width is zero or
        // negative, the full uncut name is returned.
        if (ellipsizeText == null || TextUtils.isEmpty(ellipsizeText)) {
            return name;
        }
        return ellipsizeText.toString();
    }


    /**
     * Routes a tap by view id. Either source view opens the source according to the module type,
     * and the open-target id opens the tagged playlist's detail page.
     */
    public void handleClick(View view) {
        if (view.getId() == R.id.h98 || view.getId() == R.id.h97) {
            // Views whose tag is not a comment are ignored, which also covers a tap before any
            // successful bind.
            if (view.getTag() == null || !(view.getTag() instanceof CommentEntity)) {
                return;
            }

            // Guards the view against a second tap within 400 ms before navigating.
            ViewClickUtils.preventDoubleClick(view, 400);

            CommentEntity comment = (CommentEntity) view.getTag();
            // Type two opens the playlist source and type one plays the source song. Other types
            // do nothing.
            if (CommentUtils.isTypeTwoModule(comment.moduleCode)) {
                // 来自歌单
                CommentJumpHelper.openZoneSpecial(fragment, comment);
            }//
            else if (CommentUtils.isTypeOneModule(comment.moduleCode)) {
                // 来自歌曲
                CommentJumpHelper.playCommentSong(fragment, comment);
            }
        }//
        else if (view.getId() == R.id.iko) {
            // This branch needs a playlist tag on the tapped view; without one, the tap is
            // dropped.
            if (view.getTag() == null || !(view.getTag() instanceof Playlist)) {
                return;
            }

            ViewClickUtils.preventDoubleClick(view, 400);

            Playlist playlist = (Playlist) view.getTag();
            CommentJumpHelper.openPlaylistDetail(fragment, playlist);
        }
    }


    /**
     * 上报曝光
     */
    public void reportExposure(DelegateFragment delegateFragment,
                               String moduleName, HashMap<String, HashSet<String>> values) {

        // Nothing is reported until bind has stored a comment with a playlist, and a null map
        // skips reporting.
        if (comment == null || comment.getCmtPlaylist() == null || values == null) {
            return;
        }

        Playlist playlist = comment.getCmtPlaylist();
        this.exposureMap = values;
        // The first time a playlist id appears under a module name, it is recorded in the shared
        // map and reported. Later calls with the same pair return here without reporting.
        if (exposureMap.containsKey(moduleName)) {
            HashSet<String> curSet = exposureMap.get(moduleName);
            if (curSet.contains(playlist.getGid())) {
                return;
            }

            curSet.add(playlist.getGid());
        } else {
            HashSet<String> curSet = new HashSet<>();
            curSet.add(playlist.getGid());
            exposureMap.put(moduleName, curSet);
        }

        // The report is built and sent on the background executor. It captures the fragment and
        // playlist, and sends the playlist id and the fragment's source path.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                EasyTraceEvent event = new EasyTraceEvent(12086, "动态列表",
                        "曝光", "歌单"
                );

                EasyTraceTask task = new EasyTraceTask(delegateFragment.getContext(), event);
                task.setSvar1(playlist.getGid()).setFo(delegateFragment.getSourcePath());

                StatisticsReporter.report(task);
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            // Click-tracking failures are swallowed so that they cannot stop handleClick from
            // running.
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {

        }
        handleClick(v);

    }
}
