/*
 * Entry screen with three cards that lead to local backup restore, download history and playlist
 * restore. When the view is created, it reads a folder path and an is_from_setting flag from the
 * arguments, sets up the title bar and applies skin-dependent backgrounds and title icon colour.
 * Text sizing waits for the first pre-draw, when widths are known. A card click opens its target
 * as a new activity when the screen came from settings, and as a fragment otherwise, passing
 * folderPath or folderPath plus a fixed suffix. A skin change re-runs the three skin methods but
 * not the text sizing.
 */
package com.zaltatro.android.resumeplaylist.ui;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.LocalMusicActions;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.launcher.BackupRecoveryLauncher;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;

@FragmentId(id = 942773345)
public class ResumeMainFragment extends DelegateFragment implements View.OnClickListener {

    private View containerView;
    private RelativeLayout card1;
    private RelativeLayout card2;
    private RelativeLayout card3;
    private View localCard;
    private View historyCard;
    private View playlistCard;

    /**
     * Its measured width, read once at the first pre-draw, picks between the two text sizes.
     */
    private View measuredView;

    private TextView titleText;
    private TextView subtitleText;
    private TextView hintText;

    /**
     * Both sizes are in dip and applied to the three text views. The large one is used when
     * measuredView is wider than 720 px.
     */
    private final int largeTextSize = 12;
    private final int smallTextSize = 11;
    private ViewTreeObserverRegister layoutObserver;
    /**
     * Taken from the "fo" argument and used as the prefix of every path passed on a card click.
     */
    private String folderPath;
    private boolean fromSetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b7p, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();

        initDelegates();
        folderPath = getArguments().getString("fo");
        // Writes a combined identifier back into the same arguments bundle, so later readers of
        // the arguments see getSourcePath() followed by folderPath.
        getArguments().putString("key_identifier", getSourcePath() + folderPath);
        fromSetting = getArguments().getBoolean("is_from_setting");
        getTitleDelegate().setTitleStyle(0);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                // When opened from settings, back closes the whole host activity. Otherwise only
                // this fragment's finish() runs.
                if (fromSetting) {
                    getActivity().finish();
                } else
                    finish();
            }
        });
        containerView = findViewById(R.id.gsj);
        card1 = (RelativeLayout) findViewById(R.id.j26);
        localCard = findViewById(R.id.j27);
        localCard.setOnClickListener(this);

        card2 = (RelativeLayout) findViewById(R.id.j2a);
        historyCard = findViewById(R.id.j2b);
        historyCard.setOnClickListener(this);

        card3 = (RelativeLayout) findViewById(R.id.j2f);
        playlistCard = findViewById(R.id.j2g);
        playlistCard.setOnClickListener(this);

        // These run after the views are looked up, because each skin method returns early while
        // its views are still null.
        applySkinBackground();
        applySkinCardBackgrounds();
        applySkinTitleColor();
        initViews();
    }

    private void initViews() {
        measuredView = findViewById(R.id.dar);
        titleText = (TextView) findViewById(R.id.j2j);
        subtitleText = (TextView) findViewById(R.id.j2_);
        hintText = (TextView) findViewById(R.id.j2e);

        layoutObserver = new ViewTreeObserverRegister();
        // Runs just before the first draw, when measuredView has a width. The observer is
        // destroyed right after sizing so the work happens once. Returning false cancels that draw
        // pass, so the next pass draws with the new sizes.
        layoutObserver.observe(measuredView, new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                adjustTextSize();
                layoutObserver.destroy();
                return false;
            }
        });

    }

    private void adjustTextSize() {
        int size;
        // The width is in pixels and the comparison is strict. For example, 1080 gives 12 dip,
        // while exactly 720 gives 11.
        if (measuredView.getWidth() > 720) {
            size = largeTextSize;
        } else {
            size = smallTextSize;
        }
        if (titleText != null)
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        if (subtitleText != null)
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

        if (hintText != null)
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void handleClick(View v) {
        // In every case fromSetting chooses an activity launch over a fragment launch. For
        // example, with folderPath "x" the local card passes "x/" plus its suffix as the path, and
        // "x" itself as the folder.
        switch (v.getId()) {
            case R.id.j27:
                // 备份恢复本地数据
                if (fromSetting) {
                    BackupRecoveryLauncher.startLocalRecoveryActivity(this.getActivity(), "backup_recovery_resume", folderPath + "/恢复本地", folderPath, 1);

                } else {
                    BackupRecoveryLauncher.startLocalRecoveryFragment(this, "backup_recovery_resume", folderPath + "/恢复本地", folderPath, 1);

                }
                break;
            case R.id.j2b:
                //下载记录
                if (fromSetting) {
                    NavigationUtils.startDownloadHistoryActivity(getActivity(), folderPath + "/下载历史漫游");

                } else {
                    NavigationUtils.startDownloadHistoryFragment(this, folderPath + "/下载历史漫游");
                }
                break;
            case R.id.j2g:
                //恢复歌单
                if (fromSetting) {
                    NavigationUtils.startResumePlaylistActivity(getActivity(), folderPath, folderPath + "/恢复歌单");
                } else {
                    NavigationUtils.startResumePlaylistFragment(this, folderPath, folderPath + "/恢复歌单");
                }
                break;
        }
    }

    /**
     * Only colours and backgrounds follow the new skin. Text sizes keep the values set at the
     * first pre-draw.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        applySkinBackground();
        applySkinCardBackgrounds();
        applySkinTitleColor();
    }


    private void applySkinTitleColor() {
        // Returns without change when the title delegate or its icon is missing.
        if (getTitleDelegate() == null || getTitleDelegate().getTitleIcon() == null) {
            return;
        }
        ColorFilter mTitleIconColorFilter;
        int titleColor;
        // Default, light and solid-light skins get a black icon tint. Every other skin uses the
        // skin's title primary colour.
        if (SkinUtils.isDefaultSkin() || SkinUtils.isLightSkin() || SkinUtils.isSolidLightSkin()) {
            titleColor = Color.parseColor("#000000");
            mTitleIconColorFilter = SkinManager2.createColorFilter(titleColor);
        } else {
            mTitleIconColorFilter = SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        }
        getTitleDelegate().getTitleIcon().setColorFilter(mTitleIconColorFilter);

    }

    private void applySkinBackground() {
        if (containerView == null) {
            return;
        }
        // Only the default and light skins (not solid-light) get a bottom-to-top gradient from
        // white to #e7f3ff. Any other skin has the container background cleared.
        if (SkinUtils.isDefaultSkin() || SkinUtils.isLightSkin()) {
            int centerColor = Color.parseColor("#e7f3ff");
            int[] drawableColor = new int[]{Color.parseColor("#ffffff"), centerColor};
            final GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP, drawableColor);
            containerView.setBackground(gradientDrawable);
        } else {
            containerView.setBackground(null);
        }


    }

    private void applySkinCardBackgrounds() {
        // Returns unless all three cards and all three buttons were found.
        if (card2 == null || card1 == null || card3 == null || playlistCard == null || localCard == null || historyCard == null)
            return;

        // Each view gets its own Drawable instance, because one Drawable keeps a single callback
        // and a single set of bounds and cannot back several views at once.
        Drawable drawable = LocalMusicActions.createCardBackground(getContext(), 10F, 1F);

        Drawable drawable2 = LocalMusicActions.createCardBackground(getContext(), 10F, 1F);

        Drawable drawable3 = LocalMusicActions.createCardBackground(getContext(), 10F, 1F);

        card2.setBackground(drawable2);
        card1.setBackground(drawable);
        card3.setBackground(drawable3);

        drawable = LocalMusicActions.createButtonBackground(getContext(), 10F);

        drawable2 = LocalMusicActions.createButtonBackground(getContext(), 10F);

        drawable3 = LocalMusicActions.createButtonBackground(getContext(), 10F);

        localCard.setBackground(drawable);
        historyCard.setBackground(drawable2);
        playlistCard.setBackground(drawable3);
    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also covers the case where the view is destroyed before the first pre-draw fired.
        // Nulling the field keeps a later call from destroying it twice.
        if (layoutObserver != null) {
            layoutObserver.destroy();
            layoutObserver = null;
        }
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Any failure in click tracking is swallowed, so the click still reaches handleClick.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {

        }
        handleClick(v);
    }
}
