/*
 * Self-inflating vertical layout that shows a comment's attached playlist as a card with a cover,
 * a prefixed title, an optional source caption and a play button. bindWithOptions does the
 * binding, and bind calls it with no state. An optional ItemState supplies a caption width and
 * whether to switch to the small style. Bound data is stored as view tags on the card, the play
 * button and the source views. handleClick reads those tags to open the playlist, hand it to the
 * registered play callback, or jump to the source. updateSkin reapplies skin colors, and bind
 * calls it as well.
 */
package com.zaltatro.android.app.common.comment.addplaylist.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.addplaylist.util.CommentJumpHelper;
import com.zaltatro.android.app.common.comment.addplaylist.entity.ItemState;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity.Playlist;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.comment.views.MaskedRoundedImageView;
import com.zaltatro.android.app.player.comment.views.MediaBoxLayout;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.CustomColorTextWidthDrawable;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.ViewUtils;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 动态插入类型的歌单展示控件
 */
public class DynInsertPlaylistView extends LinearLayout implements View.OnClickListener, SkinAware {

    /**
     * Default caption width budget shared by all instances and set once in the static block.
     */
    public static int nameMaxWidth;
    public static int coverMaxWidth;

    private DelegateFragment fragment;
    private CommentEntity comment;
    private View rootView;
    private MediaBoxLayout mediaBox;
    private MaskedRoundedImageView coverImage;
    private TextView titleText;

    private CustomColorTextWidthDrawable sourceText;
    private KGTransImageButton playButton;
    private FrameLayout sourceContainer;
    private View backgroundView;
    private PlaylistPlayCallback playlistPlayCallback;

    static {
        // Screen width minus 5dp, 6dp, 15dp, and 1.4 times 34dp rounded up. At 3 px per dp on a
        // 1080 px screen this gives 1080-15-18-143-45 = 859 px.
        nameMaxWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext())
                - DisplayUtils.dip2px(5.0f) - DisplayUtils.dip2px(6.0f) -
                (int) Math.ceil(DisplayUtils.dip2px(34.0f) * 1.4f)
                - DisplayUtils.dip2px(15.0f);
        // Screen width less 13dp on each side. At 3 px per dp on a 1080 px screen that is 1080-78
        // = 1002 px.
        coverMaxWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext()) -
                DisplayUtils.dip2px(13.0f) * 2;
    }

    public DynInsertPlaylistView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynInsertPlaylistView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this view and makes this view the click listener for the card, the
     * source container, its caption and the play button.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        // Full width, with height wrapping the content. Params set later by a parent replace
        // these.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 加载布局
        rootView = View.inflate(getContext(), R.layout.afo, this);

        // 初始化控件
        mediaBox = rootView.findViewById(R.id.h92);
        coverImage = rootView.findViewById(R.id.h93);
        titleText = rootView.findViewById(R.id.h96);
        sourceContainer = rootView.findViewById(R.id.h97);
        sourceText = rootView.findViewById(R.id.h98);
        playButton = rootView.findViewById(R.id.h95);
        backgroundView = rootView.findViewById(R.id.h94);

        // 设置点击事件
        mediaBox.setOnClickListener(this);
        sourceContainer.setOnClickListener(this);
        sourceText.setOnClickListener(this);
        playButton.setCanAlpha(true);
        playButton.setOnClickListener(this);
    }

    /**
     * Plain bind with no state, using the default caption width and the normal style.
     */
    public void bind(DelegateFragment fragment, CommentEntity comment) {
        bindWithOptions(fragment, comment, null);
    }

    private void applyStyle() {
        PlayerUtils.hide(new View[]{playButton});
        backgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nm));
        backgroundView.getLayoutParams().height = DisplayUtils.dip2px(15.0f);
        mediaBox.setRadius(DisplayUtils.dip2px(6.0f));
        int padding = DisplayUtils.dip2px(5.0f);
        mediaBox.setPadding(padding, padding, padding, padding);
        titleText.setSingleLine();
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        params.width = params.height = DisplayUtils.dip2px(40.0f);
        coverImage.setCornerRadius(DisplayUtils.dip2px(3.0f));
    }

    /**
     * 封面改为65dp，歌单名称最多展示2行，并去掉内边距
     */
    public void applyCompactLayout() {
        // Each view is null-checked. Sets a 65dp cover and a title of up to two lines, and removes
        // the card padding. Calling applyStyle afterwards overrides the title, padding and cover
        // size again.
        if (coverImage != null) {
            ViewUtils.setSize(coverImage, DisplayUtils.dip2px(65.0f), DisplayUtils.dip2px(65.0f));
        }
        if (titleText != null) {
            titleText.setSingleLine(false);
            titleText.setMaxLines(2);
        }
        if (mediaBox != null) {
            mediaBox.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 根据子条目状态绑定数据，自适应文本截断宽度
     */
    public void bindWithOptions(DelegateFragment delegateFragment, CommentEntity delegateItem, ItemState state) {

        // A non-null state replaces the defaults: isChecked selects the small style, and getType
        // is used as the caption width in pixels.
        int nameMaxWidth = DynInsertPlaylistView.nameMaxWidth;
        boolean single = false;
        if (state != null) {
            single = state.isChecked();
            nameMaxWidth = state.getType();
        }
        // The fragment is stored before the null checks, so click handlers use it even when this
        // bind hides the view.
        this.fragment = delegateFragment;

        if (delegateItem == null) {
            PlayerUtils.hide(new View[]{this});
            return;
        }
        this.comment = delegateItem;
        Playlist playlist = delegateItem.getCmtPlaylist();

        if (playlist == null) {
            PlayerUtils.hide(new View[]{this});
            return;
        }
        // 给互动区域设置tag
        mediaBox.setTag(playlist);
        // Tags carry the data to handleClick: the card and play button hold the playlist, and the
        // caption views hold the whole comment.
        playButton.setTag(playlist);
        sourceText.setTag(delegateItem);
        sourceContainer.setTag(delegateItem);

        // 设置歌单封面
        String hash = playlist.getCover();
        hash = CommentJumpHelper.applyImageSize(hash);
        // Deleted playlists (is_del equal to 1) and playlists without a cover get the fixed error
        // drawable. Otherwise Glide loads the resized address with placeholder and error images.
        if (!TextUtils.isEmpty(hash) && playlist.getIs_del() != 1) {
            com.bumptech.glide.Glide.with(getContext())
                    .load(hash)
                    .placeholder(R.drawable.f0_)
                    .error(R.drawable.f07)
                    .into(coverImage);
        } else {
            coverImage.setImageResource(R.drawable.f07);
        }

        // 设置歌单名称
        if (playlist.getIs_del() == 1) {
            // Deleted playlists show the deleted text in the disabled color. Otherwise the title
            // gets the playlist prefix in the primary color, or becomes empty when there is no
            // name.
            titleText.setText("歌单已被删除");
            titleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT));
        } else {
            if (!TextUtils.isEmpty(playlist.getName())) {
                String name = playlist.getName();
                titleText.setText("歌单：" + name);
            } else {
                titleText.setText("");
            }
            titleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        }

        // 设置来源区域
        if (TextUtils.isEmpty(comment.special_child_name)) {
            // Without a source name, the caption container is hidden. Only module types one and
            // two produce caption text; other types show an empty caption.
            PlayerUtils.hide(new View[]{sourceContainer});
        } else {
            PlayerUtils.show(new View[]{sourceContainer});
            StringBuilder sb = new StringBuilder();
            if (CommentUtils.isTypeOneModule(comment.moduleCode)) {
                sb.append("来自歌曲《");
                String name = comment.special_child_name;
                // The song name is fitted to the width from the state, or to the static default
                // when there is no state.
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

        // 设置播放按钮
        if (playlist.getAudio_total() > 0 && playlist.getIs_del() != 1) {
            // 可播放
            PlayerUtils.show(new View[]{playButton});
        }//
        else {
            // 不可播放
            PlayerUtils.hide(new View[]{playButton});
        }

        // 刷新以便加主题色
        updateSkin();
        // The play button stays visible only for a non-deleted playlist with at least one track.
        // applyStyle runs after that choice and after updateSkin, so a checked state hides the
        // button regardless.
        if (single) {
            // 按状态应用小尺寸样式
            applyStyle();
        }

        // 最后显示
        PlayerUtils.show(new View[]{this});
    }

    /**
     * 省略来源文本
     */
    private String ellipsizeSourceText(TextPaint paint, String name, int maxWidth) {

        // Same fitting rule as the caption elsewhere: the wrapper text, the name, two icons and
        // two 2dp gaps must fit in maxWidth, or the name is cut with a trailing ellipsis.
        int fixedSize = (int) paint.measureText("来自歌单《》评论区");
        int submittedWidth = (int) paint.measureText(name);
        int padding = DisplayUtils.dip2px(2.0f);

        // Sets the caption's start and end icons on every call, each bounded to a square of its
        // intrinsic width.
        Drawable startDrawable = getResources().getDrawable(R.drawable.eed);
        int w1 = startDrawable.getIntrinsicWidth();
        startDrawable.setBounds(0, 0, w1, w1);

        Drawable endDrawable = getResources().getDrawable(R.drawable.eec);
        int w2 = endDrawable.getIntrinsicWidth();
        endDrawable.setBounds(0, 0, w2, w2);

        sourceText.setCompoundDrawables(startDrawable, null, endDrawable, null);
        sourceText.setCompoundDrawablePadding(padding);

        // Example: with a budget of 859, fixed text of 200, and icons plus gaps of 60, a 650 px
        // name needs 910 and is cut to 859-200-60 = 599 px.
        int composedSize = padding * 2 + w1 + w2;
        if (maxWidth >= fixedSize + submittedWidth + composedSize) {
            return name;
        }

        maxWidth = maxWidth - fixedSize - composedSize;
        CharSequence ellipsizeText = TextUtils.ellipsize(name, paint, maxWidth, TextUtils.TruncateAt.END);
        // An empty truncation result, as happens with a budget at or below zero, falls back to the
        // uncut name.
        if (ellipsizeText == null || TextUtils.isEmpty(ellipsizeText)) {
            return name;
        }
        return ellipsizeText.toString();
    }

    @Override
    public void updateSkin() {
        // 刷新主题色
        int commentNameColor = SkinManager2.getInstance().getColor(SkinColorType.COMMENT_NAME);
        // Both caption colors take the comment-name skin color, and the card then refreshes its
        // own skin.
        sourceText.applyColors(commentNameColor, commentNameColor);
        mediaBox.updateSkin();
    }

    /**
     * Dispatches by view id. Source views navigate by module type, the play button goes to the
     * callback, and the card opens the playlist detail. A tag of the wrong type drops the tap.
     */
    public void handleClick(View view) {
        if (view.getId() == R.id.h98 || view.getId() == R.id.h97) {
            // 来源区域被点击
            if (view.getTag() == null || !(view.getTag() instanceof CommentEntity)) {
                return;
            }

            ViewClickUtils.preventDoubleClick(view, 400);

            CommentEntity comment = (CommentEntity) view.getTag();
            if (CommentUtils.isTypeTwoModule(comment.moduleCode)) {
                // 来自歌单
                CommentJumpHelper.openZoneSpecial(fragment, comment);
            }//
            else if (CommentUtils.isTypeOneModule(comment.moduleCode)) {
                // 来自歌曲
                CommentJumpHelper.playCommentSong(fragment, comment);
            }
        }//
        else if (view.getId() == R.id.h95) {
            // 列表播放按钮
            if (view.getTag() == null || !(view.getTag() instanceof Playlist)) {
                return;
            }
            // The play button has no double-tap guard here and does nothing when no callback is
            // registered.
            if (playlistPlayCallback != null) {
                playlistPlayCallback.onPlaylistClick(view, (Playlist) view.getTag());
            }
        }//
        else if (view.getId() == R.id.h92) {
            // 歌单被点击
            if (view.getTag() == null || !(view.getTag() instanceof Playlist)) {
                return;
            }
            ViewClickUtils.preventDoubleClick(view, 400);
            Playlist playlist = (Playlist) view.getTag();
            CommentJumpHelper.openPlaylistDetail(fragment, playlist);
        }
    }

    /**
     * Only one callback is kept: a new one replaces the old, and null removes it.
     */
    public void setOnPlaylistPlayCallback(PlaylistPlayCallback listener) {
        this.playlistPlayCallback = listener;
    }

    public void reportExposure(String moduleName,
                               HashMap<String, HashSet<String>> sEntityLogExposureMap) {
    }

    /**
     * 播放回调接口
     */
    public interface PlaylistPlayCallback {
        /**
         * 播放列表时的回调
         *
         * @param view     点击的播放按钮
         * @param playlist 数据对象
         */
        void onPlaylistClick(View view, Playlist playlist);
    }

    @Override
    public void onClick(View v) {
        // A tracking failure is swallowed so the click is still handled.
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {

        }
        handleClick(v);
    }
}
