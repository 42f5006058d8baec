/*
 * Shows a user's dynamics page: a collapsing header with a cover image, a title and a state list
 * sits above a UserDynamicSubFragment placed in R.id.fun, all wrapped in a StickyLayout.
 * onViewCreated runs initTitle, which sets up the title delegate that scrolling and skin changes
 * later restyle. It then runs initViews and registers for EventBus events, which onDestroyView
 * unregisters. Scrolling produces a ratio from 0 to 1 that fades the title bar in and the header
 * content out. A configuration event whose user_id matches UserPrefs.getValidUserId() adds a
 * floating publish button to the root view.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.widget.StickyLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.event.DynamicConfigEvent;
import com.zaltatro.android.musiccircle.event.DynamicStateListHolder;
import com.zaltatro.android.musiccircle.protocol2.PostingConfManager;
import com.zaltatro.android.musiccircle.widget.BottomClipImageView;
import com.zaltatro.android.musiccircle.widget.DynamicInfoView;
import com.zaltatro.android.musiccircle.widget.MusicZoneTabLayout;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

@FragmentId(id = 316423896)
public class UserDynamicFragment extends DelegateFragment implements View.OnClickListener {
    private StickyLayout stickyLayout = null;
    /**
     * Must implement ContentViewProvider, because initScrollListener casts it to get the
     * scrollable view.
     */
    private Fragment subFragment = null;
    private View headerView;
    private MusicZoneTabLayout tabLayout =null;
    private DynamicInfoView dynamicInfoView = null;
    private View tipsView =null;
    private BottomClipImageView clipImageView = null;
    /**
     * Created lazily by showFloatButton and set to null in onDestroyView.
     */
    private ImageView floatButton = null;
    private TextView titleText =null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.clx, null);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Pause is forwarded to the child in R.id.fun when that child is a DelegateFragment.
        if (getChildFragmentManager() != null) {
            Fragment f = getChildFragmentManager().findFragmentById(R.id.fun);
            if (f != null && f instanceof DelegateFragment) {
                ((DelegateFragment) f).onFragmentPause();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getChildFragmentManager() != null) {
            Fragment f = getChildFragmentManager().findFragmentById(R.id.fun);
            // The child receives the key event, but its return value is ignored; the result always
            // comes from super.
            if (f != null && f instanceof DelegateFragment) {
                ((DelegateFragment) f).onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ApmManager.getInstance().startTrace("41039");
        initTitle();
        initViews();
        // Guarded because greenrobot EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cleared so that the next view creation builds a new button and adds it to the new root.
        floatButton = null;
    }

    public void onEventMainThread(DynamicStateListHolder holder) {
        // An empty state list leaves the current view unchanged.
        if (dynamicInfoView != null && !CollectionUtils.isEmpty(holder.getStates())) {
            dynamicInfoView.setList(holder.getStates());
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLayerChange() {
        return false;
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
    public boolean hasKtvMiniBar() {
        return false;
    }

    @Override
    public boolean isMenuOpen() {
        return false;
    }

    /**
     * Starts with a transparent bar, a hidden title and a white back icon, which updateHeaderAlpha
     * changes as the header scrolls away. Arguments must be set, because the title is read from
     * them without a null check.
     */
    public void initTitle() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setShowDivider(false);
        getTitleDelegate().setBackgroundAlpha(0);
        updateTitleStyle();
        getTitleDelegate().setTitle((CharSequence) getArguments().getString("title"));
        getTitleDelegate().getTitleView().setAlpha(0);
        getTitleDelegate().setRightIconVisible(false);
        getTitleDelegate().setTitleBarBackground(0);
        getTitleDelegate().getBackIcon().setColorFilter(Color.WHITE);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Skin changes reapply the title bar background rule.
        updateTitleStyle();
    }

    private void updateTitleStyle() {
        // Default and custom skins reset the bar background; any other skin paints it with the
        // skin's title bar color.
        if (SkinUtils.isDefaultSkin() || SkinUtils.isCustomSkin()) {
            getTitleDelegate().setSkinBackgroundEnabled(false);
            getTitleDelegate().resetBackground();
        } else {
            getTitleDelegate().setSkinBackgroundEnabled(true);
            getTitleDelegate().setBackgroundColor(SkinManager2.getInstance().getTitleBarColor());
        }
    }



    public void initViews() {
        // The child gets a copy of the arguments, so the api_title and tab_name keys it writes in
        // onCreate do not land in this fragment's bundle.
        Bundle bundle = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        subFragment = UserDynamicSubFragment.instantiate(getContext(),
                UserDynamicSubFragment.class.getName(), bundle);

        getChildFragmentManager().beginTransaction().replace(R.id.fun, subFragment).commit();
        stickyLayout = (StickyLayout) findViewById(R.id.fug);
        headerView = findViewById(R.id.l9t);
        ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
        if(layoutParams!=null) {
            // Example: if the R.id.yz view is taller than dimen oh, the header is dimen oh plus
            // the status bar height; otherwise it is exactly dimen oh.
            layoutParams.height=getResources().getDimensionPixelSize(R.dimen.oh) + (isHeaderTall()?DisplayUtils.getStatusBarHeight():0);
        }
        tabLayout = (MusicZoneTabLayout) findViewById(R.id.fv4);
        dynamicInfoView = (DynamicInfoView) findViewById(R.id.mcj);
        tipsView =findViewById(R.id.mci);
        clipImageView = (BottomClipImageView) findViewById(R.id.ayf);
        clipImageView.setHeight(DisplayUtils.dip2px(15.0f));
        if (!TextUtils.isEmpty(getArguments().getString("cover"))) {
            // A non-empty cover URL loads through Glide. A failed load and a missing URL both fall
            // back to the same bundled drawable.
            com.bumptech.glide.Glide.with(this).load(getArguments().getString("cover")).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                    onBitmapReady((Bitmap) resource, glideAnimation);
                }

                public void onBitmapReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    clipImageView.setImageBitmap(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    clipImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.dwp));
                }
            });
        } else {
            clipImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.dwp));
        }
        titleText = (TextView) findViewById(R.id.mci);
        titleText.setText(getArguments().getString("title"));
        // Runs last because its listeners use stickyLayout, subFragment and tabLayout, which are
        // set above.
        initScrollListener();
    }

    /**
     * Returns false when the R.id.yz view or its layout params are absent.
     */
    private boolean isHeaderTall() {
        View videoLayout = findViewById(R.id.yz);
        if(videoLayout==null)return false;
        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        if(layoutParams==null)return false;
        return layoutParams.height>getResources().getDimensionPixelSize(R.dimen.oh);
    }


    /**
     * Called by UserDynamicSubFragment.notifyParentScroll, which passes true only for the
     * no-content state.
     */
    public void setBanVerticalScroll( boolean enable){
        if(stickyLayout!=null){
            stickyLayout.setBanVerticalEvent(enable);
        }
    }


    private void initScrollListener() {
        stickyLayout.setRecyclerViewObtainer(new StickyLayout.ScrollableViewObtainer() {
            @Override
            public View obtainScrollableView(int currentPosition) {
                // The position is ignored; the child's content view is always the scroll target.
                return ((ContentViewProvider)subFragment).getContentView();
            }

        });
        stickyLayout.setOnScrollListener(new StickyLayout.ScrollListener() {
            @Override
            public void onScrolled(int totalScrollY) {
                int headerHeight = stickyLayout.getHeaderHeight();
                // share of the header scrolled away, capped at 1
                float scrollDistanceRatio = ((float) (totalScrollY > headerHeight ? headerHeight : totalScrollY) / headerHeight);
                // Example: a 400 px header scrolled 100 px gives a ratio of 0.25 and a background
                // alpha of 63. Beyond 400 px the ratio stays at 1 and the alpha at 255.
                getTitleDelegate().setBackgroundAlpha((int) (255 * scrollDistanceRatio));
                updateHeaderAlpha(scrollDistanceRatio);
                // The tab background is cleared once the header is fully collapsed and reapplied
                // at any smaller ratio.
                if (scrollDistanceRatio >= 1.0f) {
                    tabLayout.clearBackground();
                } else {
                    tabLayout.applyBackground();
                }
            }
        });
    }


    public void updateHeaderAlpha(float  scrollDistanceRatio){
        // The first half of the scroll leaves the header untouched, and the second half is
        // remapped to 0 to 1. Example: a ratio of 0.75 becomes 0.5, so the info and tips views go
        // to alpha 0.5, the title goes to 0.5 and the back icon takes the title color at alpha
        // 127.
        if(scrollDistanceRatio>0.5f){
            scrollDistanceRatio=(scrollDistanceRatio-0.5f)/0.5f;
                dynamicInfoView.setAlpha(1-scrollDistanceRatio);
                tipsView.setAlpha(1-scrollDistanceRatio);
            getTitleDelegate().getTitleView().setAlpha(scrollDistanceRatio);
            int titleColor=SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
            getTitleDelegate().getBackIcon().setColorFilter(Color.argb((int) (255*scrollDistanceRatio), Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor)));
        }else{
            // At or below half, the look set by initTitle is restored.
            getTitleDelegate().getTitleView().setAlpha(0);
            dynamicInfoView.setAlpha(1);
            tipsView.setAlpha(1);
            getTitleDelegate().getBackIcon().setColorFilter(Color.WHITE);
        }
    }


    public void onEventMainThread(DynamicConfigEvent event) {
        // Events for another user's page are ignored. With no arguments, the button is still
        // shown.
        if ((getArguments() != null && getArguments().getLong("user_id") != UserPrefs.getValidUserId())){
            return;
        }
        showFloatButton(event.getConfigInfo());
    }


    private void showFloatButton(DynamicConfigInfo info) {
        // The button is created and added once per view. The root view must be a FrameLayout or the cast
        // throws. Later events only reset its margin.
        if(floatButton==null){
            floatButton=new ImageView(getContext());
            FrameLayout.LayoutParams LayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LayoutParams.gravity =Gravity.BOTTOM|Gravity.RIGHT;
            LayoutParams.rightMargin= DisplayUtils.dip2px(16.0f);
            // This 45 dp bottom margin is replaced by updateFloatButtonMargin right after
            // creation.
            LayoutParams.bottomMargin=DisplayUtils.dip2px(45.0f);
            floatButton.setLayoutParams(LayoutParams);

            floatButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Failures in click collection are swallowed so the click still proceeds.
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable th) {
                    }
                    onMusicZoneClick(v);
                }
                public void onMusicZoneClick(View v) {
                    // Without a network connection nothing is reported or opened.
                    if (!MusicStoreUtils.checkNetwork(v.getContext())) {
                        return;
                    }
                    StatisticsReporter.postTask(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_PUBLISH_DYNAMIC));
                    Bundle b = new Bundle();
                    b.putString("BI_FO", "音乐圈X");
                    b.putInt("from_", 10);
                    FragmentLauncher.startFragment(MusicZoneDynamicFragment.class, b);
                    // The posting configuration is requested after the publish page has been
                    // started.
                    PostingConfManager.getInstance().requestPostingConf();
                }
            });
            ((FrameLayout)getView()).addView(floatButton);
            floatButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            floatButton.setImageResource(R.drawable.dz2);

        }
        updateFloatButtonMargin();
    }

    private void updateFloatButtonMargin() {
        if(floatButton==null)return;
        ViewGroup.LayoutParams layoutParams = floatButton.getLayoutParams();
        if(layoutParams!=null&&layoutParams instanceof FrameLayout.LayoutParams){
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) layoutParams;
            // Example: at 3x density, 16 dp is 48 px, so with dimen c_ at 150 px the bottom margin
            // becomes 198 px.
            layoutParams1.bottomMargin=DisplayUtils.dip2px(16.0f)+getResources().getDimensionPixelSize(R.dimen.c_);
            floatButton.setLayoutParams(layoutParams1);
        }
    }

}
