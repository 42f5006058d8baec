/*
 * Bottom title block of the short-video player: it inflates a layout, styles the song title and
 * singer views inside it, and exposes those views and an author-follow view through getters so
 * other code can fill them. The base MVP frame layout asks createPresenter for a presenter, which
 * here is a BottomTitlePresenter bound to this view. Styling happens once in initViews, so the
 * getters return the already-styled children.
 */
package com.zaltatro.android.app.player.shortvideo.cctab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.domain.func.title.PlayerSongAndTagView;
import com.zaltatro.android.app.player.view.PlayerSingerView;
import com.zaltatro.android.app.player.widget.PlayerAuthorFollowTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.utils.DisplayUtils;

public class PlayerCCBottomTitleView extends BaseMvpFrameLayout implements View.OnClickListener, MvpView {

    private PlayerSongAndTagView songTitleView;
    private PlayerSingerView singerView;
    private PlayerAuthorFollowTextView authorFollowView;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    public PlayerCCBottomTitleView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public PlayerCCBottomTitleView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    protected View inflateLayout(Context paramContext) {
        return LayoutInflater.from(paramContext).inflate(R.layout.c6_, this);
    }

    @Override
    protected void initViews(View rootView) {
        // The song title is enlarged from a 24dp conversion, faked bold and given a soft shadow,
        // and is not held to a fixed width.
        songTitleView = (PlayerSongAndTagView) findViewById(R.id.lfm);
        songTitleView.getSongView().setTextSize(DisplayUtils.dipToPx(24f));
        songTitleView.getSongView().setFakeBoldText(true);
        // Shadow: 1dp blur, no x offset, 0.5dp y offset, in the shared 20% black color; the singer
        // view below gets the same values.
        songTitleView.getSongView().setShadowLayer(DisplayUtils.dipToPx(1f), 0f, DisplayUtils.dipToPx(0.5f), getResources().getColor(com.zaltatro.common.R.color.black_20));
        songTitleView.setFixedWidth(false);

        singerView = (PlayerSingerView) findViewById(R.id.lfn);
        TextView textView = singerView.getTextView();
        // The singer's inner text view may be null, so its alpha is forced to fully opaque only
        // when present.
        if (textView != null) {
            textView.setAlpha(1f);
        }
        singerView.setShadowLayer(DisplayUtils.dipToPx(1f), 0f, DisplayUtils.dipToPx(0.5f), getResources().getColor(com.zaltatro.common.R.color.black_20));

        authorFollowView = (PlayerAuthorFollowTextView) findViewById(R.id.lfo);
    }


    @Override
    protected void onRelease() {

    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Bound to this view at construction; its event handler returns at once when the view is gone
     * and takes no other action.
     */
    public static class BottomTitlePresenter extends BasePresenter<PlayerCCBottomTitleView> {

        public BottomTitlePresenter(PlayerCCBottomTitleView view) {
            super(view);
        }

        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null) {
                return;
            }
        }
    }

    /**
     * Protected factory used by createPresenter, so subclasses can return a different presenter.
     */
    protected BottomTitlePresenter newPresenter() {
        return new BottomTitlePresenter(this);
    }

    /**
     * Returns the view styled in initViews; it is null until the base class has run initViews.
     */
    public PlayerSongAndTagView getPlayerSongAndTagView() {
        return songTitleView;
    }

    public PlayerSingerView getPlayerSingerView() {
        return singerView;
    }

    public PlayerAuthorFollowTextView getPlayerAuthorFollowTextView() {
        return authorFollowView;
    }
}
