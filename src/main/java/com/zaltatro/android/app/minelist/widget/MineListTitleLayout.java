/*
 * Header row for one section of the mine list, driven by a ListState. setData stores the state,
 * picks which buttons show from its stateCode, then fills title and subtitle, binds the playlist
 * source view and recomputes the header margins. The collapse arrow animates between 0 and -90
 * degrees when the visible flag changes. Every click on a registered control is logged through
 * DataCollector and then forwarded to the single ItemClickListener, together with the view id and
 * the current ListState.
 */
package com.zaltatro.android.app.minelist.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.minelist.ListState;
import com.zaltatro.android.app.minelist.MineListEvent;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.interpolator.EaseInterpolator;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.SelectPlaylistSourceView;

import de.greenrobot.event.EventBus;

/**
 * Title Layout
 */

public class MineListTitleLayout extends LinearLayout implements View.OnClickListener, SkinAware {
    private SongItemToggleBtn btnLeft;
    private SongItemToggleBtn btnRight;
    private SongItemToggleBtn btnHint;
    private SongItemToggleBtn btnImport;
    private SongItemToggleBtn btnSearch;// 搜索
    private SongItemToggleBtn btnMiddle;
    private ImageView arrowIcon;
    private TextView subtitleText;
    private TextView titleText;
    private SelectPlaylistSourceView playlistSourceView;
    private View headerView;
    private View contentView;
    private int titleType;
    private boolean expanded;
    private ListState data;
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    /**
     * initViews runs in the constructor, so all view fields are set before any setter can be
     * called.
     */
    public MineListTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * data is assigned before setTitleType because the type-1 branch of updateButtonVisibility
     * reads data.loaded, and applyData reads the rest of the state.
     */
    public void setData(final ListState data){
        this.data = data;
        setTitleType(data.stateCode);
        applyData();
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
        updateButtonVisibility();
    }

    /**
     * The count text on the source view is updated only when a subtitle exists. bindSourceView
     * always runs, with stateCode 2 as its flag and a last argument that is true only when both
     * itemCount and pageSize are positive.
     */
    private void applyData() {
        // setExpand is driven by the visible flag, so the arrow animates only when visible differs
        // from the last applied value.
        setExpand(data.visible);
        titleText.setText(data.title);
        if (!TextUtils.isEmpty(data.subtitle)){
            subtitleText.setVisibility(VISIBLE);
            subtitleText.setText(data.subtitle);
            PlaylistActions.updateCountText(playlistSourceView, data.pageIndex,
                    data.itemCount, data.pageSize);
        }
        else {
            subtitleText.setVisibility(GONE);
        }

        PlaylistActions.bindSourceView(playlistSourceView, data.pageIndex,
                data.stateCode == 2,
                data.itemCount > 0 && data.pageSize > 0);
        updateMargins();
    }

    /**
     * Margins come from two flags and an offset. For an expanded, checked section with stateCode
     * 3, topOffset is the aap dimension, so topMargin is 15dp minus aap and bottomMargin is 13dp
     * minus aap. For stateCode 1 the offset applies only once loaded, and the top margin is fixed
     * at 3dp, as it is for 101 and 102. Those two get no offset, so a collapsed one has a bottom
     * margin of plain 15dp.
     */
    private void updateMargins() {
        boolean expand = data.visible;
        boolean sel = data.checked;
        int topOffset = 0;
        if(data.stateCode == 1) {
            if(data.loaded) {
                topOffset = getResources().getDimensionPixelOffset(R.dimen.aap);
            }
        } else if(data.stateCode == 3
                || data.stateCode == 2
                || data.stateCode == 5
                || data.stateCode == 6
                || data.stateCode == 7
                || data.stateCode == 8
                ){
            topOffset = getResources().getDimensionPixelOffset(R.dimen.aap);
        }

        int bottomMargin, topMargin;
        if (expand){
            bottomMargin = DisplayUtil.dpToPx(getContext(), 13.0f);
        }
        else {
            bottomMargin = DisplayUtil.dpToPx(getContext(), 15.0f);
        }

        if (sel){
            topMargin = DisplayUtil.dpToPx(getContext(), 15.0f);
        } else {
            topMargin = DisplayUtil.dpToPx(getContext(), 21.0f);
        }
        // The cast requires headerView's parent in the inflated layout to be a RelativeLayout.
        // setLayoutParams afterwards makes the changed margins take effect.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
        if (data.stateCode == 1 ||
                data.stateCode == 101 ||
                data.stateCode == 102){
            params.topMargin = DisplayUtil.dpToPx(getContext(), 3.0f);
        } else {
            params.topMargin = topMargin - topOffset;
        }
        params.bottomMargin = bottomMargin - topOffset;
        headerView.setLayoutParams(params);
    }

    /**
     * Each listed type sets all eight controls explicitly, so switching types leaves no stale
     * visibility. A type not listed here changes nothing, and types 4 and 5 hide everything.
     */
    private void updateButtonVisibility() {
        switch (titleType) {
            case 1:
                subtitleText.setVisibility(View.VISIBLE);
                setImportBtnVisible(true);
                // Search is shown only while a valid user exists, so running this again after a
                // login change updates it.
                btnSearch.setVisibility(UserPrefs.hasValidUser() ? View.VISIBLE : View.GONE);
                // A MineListEvent is posted on every application of type 1, including calls
                // through refreshVisibility.
                EventBus.getDefault().post(new MineListEvent(true));
                //只有在加载完成之后，才显示这两个按钮。
                if(data.loaded) {
                    btnLeft.setVisibility(View.VISIBLE);
                    btnMiddle.setVisibility(View.VISIBLE);
                }else {
                    btnLeft.setVisibility(View.GONE);
                    btnMiddle.setVisibility(View.GONE);
                }
                btnRight.setVisibility(View.GONE);
                btnHint.setVisibility(View.GONE);
                playlistSourceView.setVisibility(View.GONE);
                break;
            case 2:
                btnLeft.setVisibility(View.VISIBLE);
                subtitleText.setVisibility(View.VISIBLE);
                btnSearch.setVisibility(UserPrefs.hasValidUser() ? View.VISIBLE : View.GONE);
                btnMiddle.setVisibility(View.GONE);
                btnRight.setVisibility(View.GONE);
                setImportBtnVisible(false);
                btnHint.setVisibility(View.GONE);
                playlistSourceView.setVisibility(View.GONE);

                break;
            case 3:
                btnRight.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.GONE);
                btnSearch.setVisibility(View.GONE);
                subtitleText.setVisibility(View.GONE);
                btnMiddle.setVisibility(View.GONE);
                setImportBtnVisible(false);
                btnHint.setVisibility(View.GONE);
                playlistSourceView.setVisibility(View.GONE);
                break;
            case 4:
            case 5:
                btnRight.setVisibility(View.GONE);
                btnLeft.setVisibility(View.GONE);
                subtitleText.setVisibility(View.GONE);
                btnSearch.setVisibility(View.GONE);
                btnMiddle.setVisibility(View.GONE);
                setImportBtnVisible(false);
                btnHint.setVisibility(View.GONE);
                playlistSourceView.setVisibility(View.GONE);
                break;
            case 6:
                // Types 6, 7, 101 and 102 show their right or hint button only when the state
                // carries a subtitle. These checks tolerate data being null when setTitleType is
                // called on its own.
                if(data!=null&&!TextUtils.isEmpty(data.subtitle)){
                    btnRight.setVisibility(View.VISIBLE);
                }else {
                    btnRight.setVisibility(View.GONE);
                }
                btnLeft.setVisibility(View.GONE);
                subtitleText.setVisibility(View.GONE);
                btnMiddle.setVisibility(View.VISIBLE);
                setImportBtnVisible(false);
                btnSearch.setVisibility(View.GONE);
                btnHint.setVisibility(View.GONE);
                playlistSourceView.setVisibility(View.GONE);
                break;
            case 102:
                btnRight.setVisibility(View.GONE);
                btnLeft.setVisibility(View.GONE);
                btnSearch.setVisibility(View.GONE);
                subtitleText.setVisibility(View.GONE);
                btnMiddle.setVisibility(View.GONE);
                setImportBtnVisible(false);
                if (data != null && !TextUtils.isEmpty(data.subtitle)){
                    btnHint.setVisibility(View.VISIBLE);
                } else {
                    btnHint.setVisibility(View.GONE);
                }
                playlistSourceView.setVisibility(View.GONE);
                break;
            case 7:
                if (data != null && !TextUtils.isEmpty(data.subtitle)){
                    btnRight.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the button's space, so the row does not
                    // shift when the subtitle is empty.
                    btnRight.setVisibility(View.INVISIBLE);
                }
                btnLeft.setVisibility(View.GONE);
                subtitleText.setVisibility(View.GONE);
                btnMiddle.setVisibility(View.GONE);
                setImportBtnVisible(false);
                btnSearch.setVisibility(View.GONE);
                btnHint.setVisibility(View.GONE);
                playlistSourceView.setVisibility(View.GONE);
                break;
            case 8:
                btnRight.setVisibility(View.GONE);
                // The left button stays INVISIBLE, so its slot is kept while nothing is drawn
                // there.
                btnLeft.setVisibility(View.INVISIBLE);
                subtitleText.setVisibility(View.GONE);
                btnMiddle.setVisibility(View.GONE);
                setImportBtnVisible(false);
                btnSearch.setVisibility(View.GONE);
                btnHint.setVisibility(View.GONE);
                playlistSourceView.setVisibility(View.GONE);
                break;

            case 101:
                btnRight.setVisibility(View.GONE);
                btnLeft.setVisibility(View.GONE);
                btnSearch.setVisibility(View.GONE);
                subtitleText.setVisibility(View.GONE);
                btnMiddle.setVisibility(View.VISIBLE);
                setImportBtnVisible(false);
                if (data != null && !TextUtils.isEmpty(data.subtitle)){
                    btnHint.setVisibility(View.VISIBLE);
                } else {
                    btnHint.setVisibility(View.GONE);
                }
                playlistSourceView.setVisibility(View.GONE);
                break;
        }
    }

    private void initViews() {
        // Inflating with a null root means the XML root's layout attributes are ignored. addView
        // then gives the content this LinearLayout's default layout params.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.ax3, null, false);
        addView(contentView);

        headerView = findViewById(R.id.ich);
        btnLeft = (SongItemToggleBtn) findViewById(R.id.icr);
        btnMiddle = (SongItemToggleBtn) findViewById(R.id.icl);
        btnRight = (SongItemToggleBtn) findViewById(R.id.icm);
        btnHint = (SongItemToggleBtn) findViewById(R.id.ics);
        // The hint button starts hidden; only types 101 and 102 with a subtitle show it.
        btnHint.setVisibility(View.GONE);

        btnImport = (SongItemToggleBtn) findViewById(R.id.icq);
        // The search button and the source view use ids from the common library's R class, not
        // this module's.
        btnSearch = (SongItemToggleBtn) findViewById(com.zaltatro.common.R.id.mine_search_btn);
        btnSearch.setOnClickListener(this);

        arrowIcon = (ImageView) findViewById(R.id.ici);
        subtitleText = (TextView) findViewById(R.id.ick);
        subtitleText.setTypeface(AkrobatFont.getInstance().getTypeface());
        titleText = (TextView) findViewById(R.id.icj);
        playlistSourceView = (SelectPlaylistSourceView)findViewById(com.zaltatro.common.R.id.btn_split);

        // All six buttons draw at half alpha and drop to 0.3 while pressed.
        btnMiddle.setColorAlpha(0.5f);
        btnRight.setColorAlpha(0.5f);
        btnSearch.setColorAlpha(0.5f);
        btnImport.setColorAlpha(0.5f);
        btnHint.setColorAlpha(0.5f);
        btnMiddle.setPressAlpha(0.3f);
        btnRight.setPressAlpha(0.3f);
        btnSearch.setPressAlpha(0.3f);
        btnImport.setPressAlpha(0.3f);
        btnHint.setPressAlpha(0.3f);

        btnLeft.setColorAlpha(0.5f);
        btnLeft.setPressAlpha(0.3f);

        // Clicks from every registered control go to onClick, while the title, subtitle and arrow
        // get no listener.
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnMiddle.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnImport.setOnClickListener(this);
        btnHint.setOnClickListener(this);
        playlistSourceView.setOnClickListener(this);
    }

    /**
     * Rotation animates over 320 ms only when the requested state differs from the expanded field;
     * otherwise it snaps to 0 (expanded) or -90 (collapsed). The field starts false, so a first
     * call with false sets -90 at once, and a first call with true animates from the current
     * rotation to 0.
     */
    public void setExpand(boolean expand){
        if (expand != expanded){
            expanded = expand;
            ObjectAnimator animator;
            if (expand){
                animator = ObjectAnimator.ofFloat(arrowIcon, "rotation",
                        arrowIcon.getRotation(), 0.0f);
            }
            else {
                animator = ObjectAnimator.ofFloat(arrowIcon, "rotation",
                        arrowIcon.getRotation(), -90.0f);
            }
            animator.setDuration(320);
            animator.setInterpolator(new EaseInterpolator());
            animator.start();
        }
        else {
            arrowIcon.setRotation(!expanded ? -90.0f : 0.0f);
        }
    }

    /**
     * With no listener set, the click is dropped. The listener gets the clicked view's id and the
     * ListState last passed to setData.
     */
    public void dispatchClick(View v) {
        int id = v.getId();
        if(itemClickListener != null) {
            itemClickListener.onItemClick(id, this.data);
        }
    }

    /**
     * Applies the current title type again without touching text or margins.
     */
    public void refreshVisibility() {
        if(btnSearch!=null)
            updateButtonVisibility();
    }

    private void setImportBtnVisible(boolean visible) {
        btnImport.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Receives the id of whichever control was clicked, so one listener can tell the buttons
     * apart.
     */
    public interface ItemClickListener {
        void onItemClick(int id, ListState data);
    }

    @Override
    public void onClick(View v) {
        // Any failure in data collection is swallowed, so the click is still dispatched.
        try {
            DataCollector.getInstance().collect(v);
        }
        catch (Throwable e) {

        }
        dispatchClick(v);
    }

    @Override
    public void updateSkin() {

    }

}
