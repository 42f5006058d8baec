/*
 * Hosts three swipeable tabs, each a UgcVideoListFragment told what to list through an
 * ARTICLE_TYPE argument of 0, 1 or 2, matching the order of tabTitles. After a state restore,
 * child fragments are looked up by tag in the child fragment manager; otherwise they are created.
 * All three are kept in an array so skin changes reach them. The fragment listens on EventBus
 * while its view exists, and a VideoDimensions event appends its three values to the tab titles.
 * Background and title-bar opacity follow the current skin.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.netmusic.discovery.video.entity.VideoDimensions;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:专栏员投稿中心主fragment
 */
@com.zaltatro.common.base.FragmentId(id = 413430539)
public class UgcArticleMainFragment extends DelegateFragment
        implements DelegateHelper.DelegateListener {
    /**
     * Index order is tab order, the ARTICLE_TYPE value and the tag a restored child is found by.
     */
    private String[] tabTitles = new String[]{"已发布", "审核中", "审核不通过"};

    /**
     * Slot counter for fragments, advanced by each getOrCreateFragment call. initTabs resets it to
     * -1, so its three calls fill slots 0, 1 and 2 in order.
     */
    private int fragmentIndex = -1;
    private UgcVideoListFragment[] fragments;

    private View contentView;

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a4b, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with the unregister in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);

        initView(savedInstanceState);
    }

    /**
     * Title and swipe delegates are enabled before initDelegates, and the tabs are built after it
     * because initTabs uses the swipe delegate.
     */
    private void initView(Bundle savedInstanceState) {
        enableTitleDelegate();
        enableSwipeDelegate(this);

        initDelegates();
        initTabs(savedInstanceState);

        getTitleDelegate().setTitle((CharSequence) "专栏投稿中心");
        getTitleDelegate().setMenuButtonVisible(false);

        contentView = findViewById(R.id.e9g);
        applySkin();
    }

    /**
     * Light or simple-style skins get a flat #FAFAFA background; other skins get the skin's MAIN
     * drawable. The title bar is opaque (alpha 255) only for solid-title skins and fully
     * transparent otherwise. This runs again on every skin change.
     */
    public void applySkin() {
        if (contentView != null) {
            if (SkinUtils.isLightSkin() || SkinUtils.isSimpleStyleSkin())
                contentView.setBackgroundColor(Color.parseColor("#FAFAFA"));
            else
                contentView.setBackgroundDrawable(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
        }
        if (SkinUtils.isSolidTitleSkin()) {
            getTitleDelegate().setTitleBackgroundAlpha(255);
        } else {
            getTitleDelegate().setTitleBackgroundAlpha(0);
        }
    }

    private void initTabs(Bundle savedInstanceState) {
        fragmentIndex = -1;
        fragments = new UgcVideoListFragment[3];
        SwipeDelegate.PageAdapter adapter = new SwipeDelegate.PageAdapter();
        adapter.addPage(getOrCreateFragment(0, savedInstanceState, tabTitles[0]), tabTitles[0], tabTitles[0]);
        adapter.addPage(getOrCreateFragment(1, savedInstanceState, tabTitles[1]), tabTitles[1], tabTitles[1]);
        adapter.addPage(getOrCreateFragment(2, savedInstanceState, tabTitles[2]), tabTitles[2], tabTitles[2]);

        getSwipeDelegate().setPageAdapter(adapter);
        getSwipeDelegate().getTabView().setBottomLineVisible(false);
    }


    /**
     * The tag is the tab title, so a restored child is found under the string it was added with. A
     * new child also gets ARTICLE_IS_CHILD true plus every parent argument. These are copied after
     * ARTICLE_TYPE, so a parent value under that key wins. An index outside 0..2 returns null
     * before the array is touched.
     */
    private UgcVideoListFragment getOrCreateFragment(int index, Bundle savedInstanceState, String tag) {
        UgcVideoListFragment f = null;
        if (savedInstanceState != null) {
            f = (UgcVideoListFragment) getChildFragmentManager().findFragmentByTag(tag);
        }
        if (f == null) {
            Bundle args = new Bundle();
            switch (index) {
                case 0:
                    f = new UgcVideoListFragment();

                    args.putInt("ARTICLE_TYPE", 0);
                    break;
                case 1:
                    f = new UgcVideoListFragment();

                    args.putInt("ARTICLE_TYPE", 1);
                    break;
                case 2:
                    f = new UgcVideoListFragment();

                    args.putInt("ARTICLE_TYPE", 2);
                    break;
            }

            if (f == null)
                return f;

            args.putBoolean("ARTICLE_IS_CHILD", true);
            args.putAll(getArguments());
            f.setArguments(args);
        }
        // The slot follows call order, not index, so calls must come in index order.
        fragmentIndex++;
        fragments[fragmentIndex] = f;

        return f;
    }

    /**
     * Runs on the main thread for each posted VideoDimensions. Width, height and duration are
     * appended to tabs 0, 1 and 2 after a slash; a width of 4 gives "已发布/4".
     */
    public void onEventMainThread(VideoDimensions ot) {
        if (ot == null)
            return;

        List<String> list = new ArrayList<>();
        list.add(tabTitles[0] + "/" + ot.width);
        list.add(tabTitles[1] + "/" + ot.height);
        list.add(tabTitles[2] + "/" + ot.duration);
        getSwipeDelegate().getTabView().setTabTitles(list);

    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        applySkin();

        // Forwards the skin change to each stored child. fragments is null until initTabs has run.
        if (fragments != null && fragments.length > 0) {
            for (int i = 0; i < fragments.length; i++) {
                fragments[i].onSkinAllChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Tracking errors are ignored, so a page change still reaches onPageChanged.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            DataCollector.getInstance().trackPage((Object) this);
        } catch (Throwable th) {
        }
        onPageChanged(position);
    }

    public void onPageChanged(int position) {
    }

    @Override
    public void onPageReselected(int position) {
    }

    @Override
    public boolean canSlide() {
        return false;
    }
}
