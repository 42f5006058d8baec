/*
 * Shows a swipeable full-screen preview of media items handed over through PreviewDataStore, and
 * lets the user mark the visible item and confirm. onCreate binds views, configures the title bar
 * and wires listeners, then builds a PreviewPresenter that loads the data and calls back through
 * the PreviewView methods to fill the pager, title, check button and send label. Page swipes and
 * check-button taps go to the presenter, which owns the selection and current index. The send
 * button finishes with RESULT_OK. When the intent's "select_single_pic" extra is set, the check
 * button is hidden and sending first selects the visible item.
 */
package com.zaltatro.android.gallery.preview;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.image.widget.PreviewViewPager;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.gallery.GalleryOptions;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.base.NavigationBarCompat;

import java.util.List;
import java.util.Locale;

/**
 * 图片/视频选择预览
 */
@FragmentId(id = 378968873)
public class KGImagePickerPreviewActivity extends KGSwipeBackActivity implements View.OnClickListener, PreviewView {

    private ImageButton checkButton;
    private View sendContainer;
    private TextView sendTextView;

    private PreviewViewPager previewViewPager;
    private PreviewImagesAdapter adapter;
    private Drawable selectedBackground;
    private Drawable unselectedBackground;

    private PreviewPresenter presenter;
    private boolean singleSelect = false;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (NavigationBarCompat.isTranslucentNavigationBar()) {
            Window window = getWindow();
            if (window != null) {
                // The flag can only be applied once a window exists, and it is added only when
                // NavigationBarCompat reports a translucent navigation bar.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unless GalleryOptions reports isSingleSelect, the screen returns RESULT_CANCELED and
        // closes before any layout or presenter is created.
        if (!GalleryOptions.getInstance().isSingleSelect()) {
            setResult(RESULT_CANCELED);
            finishWithoutAnimation();
            return;
        }
        setContentView(R.layout.album_square_select_photos_preview_layout);
        singleSelect = getIntent().getBooleanExtra("select_single_pic", false);
        // The order matters: bindListeners needs previewViewPager from bindViews and checkButton
        // from setupTitleBar, and the presenter comes last because start() calls back into views
        // that must already be bound.
        bindViews();
        setupTitleBar();
        bindListeners();
        // Any exception from building or starting the presenter closes the screen, and the stack
        // trace is printed only in debug builds. For example, if PreviewDataStore holds no
        // selection, loadData throws a NullPointerException at getItemCount and ends up here.
        try {
            presenter = new PreviewPresenter(this);
            // The limit caps how many items toggleSelect lets into the selection. It is also shown
            // as the denominator in the send label.
            presenter.setMaxCount(GalleryOptions.getInstance().getLimit());
            presenter.start();
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.printException(e);
            }
            finishWithoutAnimation();
        }
    }

    private void setupTitleBar() {
        enableTitleDelegate();
        initDelegates();

        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        getTitleDelegate().setBackgroundColor(-1);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setDividerVisible(false);

        getTitleDelegate().getTitleView().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                // With preview enabled, back finishes without setting a result, so the activity's
                // default result applies. Otherwise back reports RESULT_OK, just like the send
                // button.
                if(GalleryOptions.getInstance().isPreviewEnabled()){
                    finish();
                } else {
                    finishWithResult();
                }
            }
        });

        ((ImageView) findViewById(R.id.common_title_bar_checkbox)).setVisibility(View.GONE);
        checkButton = (ImageButton) findViewById(R.id.common_title_bar_checkbox2);
        checkButton.setVisibility(View.VISIBLE);
        if(singleSelect && checkButton != null) {
            checkButton.setVisibility(View.GONE);
        }
        // mutate() gives this drawable its own state, so the skin color filter does not tint other
        // users of the same drawable resource.
        selectedBackground = getResources().getDrawable(R.drawable.com_circle_drawable).mutate();
        selectedBackground.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), PorterDuff.Mode.SRC_IN);
        unselectedBackground = new ColorDrawable(Color.TRANSPARENT);
    }

    private void bindViews() {
        previewViewPager = (PreviewViewPager) findViewById(R.id.images_preview_viewpager);

        sendContainer = findViewById(R.id.images_send_container);
        sendTextView = (TextView) findViewById(R.id.images_send_textview);
        sendTextView.setText(GalleryOptions.getInstance().getConfirmText());
    }

    /**
     * 翻页时更新标题和选中状态
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            try {
                // Tracking failures are swallowed so they can never stop the page change from
                // reaching the presenter.
                DataCollector.getInstance().trackPageSelected(this);
            } catch (Throwable e) {
            }
            onPageChanged(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        // The presenter records the new index, then pushes the title and check state for that
        // item.
        public void onPageChanged(int position) {
            presenter.onPageChanged(position);
        }
    };

    /**
     * 发送
     */
    private void finishWithResult() {
        // The result intent carries no data; the chosen items live in the AlbumManager selection
        // shared through PreviewDataStore.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * 选中/取消选中
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            toggleSelect(v);
        }

        public void toggleSelect(View v) {
            // The button's selected flag changes only in updateCheckState. If the presenter
            // refuses the add (limit reached or ActionChain veto), the flag stays as it was and
            // the next tap asks for the same change again.
            presenter.toggleSelect(KGImagePickerPreviewActivity.this, !checkButton.isSelected());
        }
    };

    private void bindListeners() {
        checkButton.setOnClickListener(checkClickListener);
        previewViewPager.setOnPageChangeListener(pageChangeListener);
        sendContainer.setOnClickListener(this);
        sendTextView.setOnClickListener(this);
    }

    public void onClickImplOnKGImagePickerPreviewActivity(View v) {
        int id = v.getId();
        if (id == R.id.images_send_textview || id == R.id.images_send_container) {
            // In single-select mode, sending first tries to select the visible item.
            // finishWithResult runs even if the presenter refuses that add.
            if(singleSelect) {
                presenter.toggleSelect(KGImagePickerPreviewActivity.this, true);
            }
            finishWithResult();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        onClickImplOnKGImagePickerPreviewActivity(view);
    }

    @Override
    public void setTitle(String title) {
        getTitleDelegate().setTitle((CharSequence) title);
    }

    @Override
    public void showImages(List<MediaItem> mediaItems, int currentIndex) {
        // A fresh adapter is built on every call. After setCurrentItem, the presenter is notified
        // directly, because ViewPager reports no page selection when the index is already current
        // (for example 0), and the title and check state would otherwise stay unset.
        adapter = new PreviewImagesAdapter(this, mediaItems);
        previewViewPager.setAdapter(adapter);
        previewViewPager.setCurrentItem(currentIndex);
        presenter.onPageChanged(currentIndex);
    }

    @Override
    public void updateSendCount(int count) {
        // In single-select mode, send stays enabled and keeps the plain confirm text set in
        // bindViews.
        if(singleSelect) {
            checkButton.setVisibility(View.GONE);
            sendTextView.setClickable(true);
            sendTextView.setEnabled(true);
        } else {
            // Send is disabled at zero. For example, with 2 selected and a limit of 9, the label
            // becomes "<confirm text> (2/9)".
            sendTextView.setClickable(count > 0);
            sendTextView.setEnabled(count > 0);
            sendTextView.setText(String.format(Locale.getDefault(),"%s (%d/%d)",
                    GalleryOptions.getInstance().getConfirmText(),
                    count,
                    GalleryOptions.getInstance().getLimit()));
        }
    }

    private void showChecked() {
        checkButton.setImageResource(R.drawable.kg_image_picker_album_check_box);
        checkButton.setBackgroundDrawable(selectedBackground);
    }

    private void showUnchecked() {
        checkButton.setImageResource(R.drawable.kg_image_preview_unselected);
        checkButton.setBackgroundDrawable(unselectedBackground);
    }

    @Override
    public void updateCheckState(boolean selected) {
        if (selected) {
            showChecked();
        } else {
            showUnchecked();
        }
        // This flag is what checkClickListener reads to decide whether the next tap selects or
        // deselects.
        checkButton.setSelected(selected);
    }

    @Override
    public void clearPreview() {

    }

    @Override
    public void showMaxCountToast() {
        // The string resource receives the limit as its format argument.
        ToastUtils.showToast(KGImagePickerPreviewActivity.this, getString(R.string.kg_multi_image_cannt_slected_more, GalleryOptions.getInstance().getLimit()));
    }
}
