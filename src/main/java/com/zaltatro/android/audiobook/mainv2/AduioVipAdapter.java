/*
 * Builds the pages of a horizontal pager, with one page per tag. Each page is a rounded card that
 * holds the tag name and a row of up to three album covers. instantiateItem inflates a fresh card
 * through createItemView on every call, and destroyItem only removes it, so no page view is
 * reused. Tapping the tag name reports a tag click event and opens that tag's recommendation list.
 * Tapping a cover reports a section click with its 1-based slot and opens that album's detail
 * page.
 */
package com.zaltatro.android.audiobook.mainv2;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.entity.AudioVipTagsRecommendEntity;
import com.zaltatro.android.audiobook.entity.CmmBookAlbum;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.mainv2.navigation.NavClickUtils;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavTitles;
import com.zaltatro.android.audiobook.rec.widget.RoundSkinFrameLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AduioVipAdapter extends PagerAdapter {
    private DelegateFragment fragment;
    /**
     * Page positions index straight into this list, and the reference is held rather than copied.
     */
    List<AudioVipTagsRecommendEntity.DataBean> tags;
    LayoutInflater inflater;
    private Context context;

    private final int screenWidth;
    private final int itemWidth;
    private final int itemMargin;

    public AduioVipAdapter(DelegateFragment fragment, List<AudioVipTagsRecommendEntity.DataBean> tags) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.tags = tags;
        this.inflater = LayoutInflater.from(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        itemMargin = context.getResources().getDimensionPixelSize(R.dimen.a6k);
        // Width of one cover card is the screen width less six margins, split in three. With a
        // 1080px screen and a 30px margin this is (1080 - 120 - 60) / 3 = 300px, so three cards
        // and their three left margins take 990px of the row.
        itemWidth = (screenWidth - itemMargin * 4 - itemMargin * 2) / 3;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as its key, so the match is by identity.
        return arg0 == arg1;
    }

    public AudioVipTagsRecommendEntity.DataBean getTag(int position) {
        // Returns null only when the list is null or empty.
        if (CollectionUtils.isNotEmpty(tags)) {
            return tags.get(position);
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is dropped outright, and the next instantiateItem for this position builds a
        // new view.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createItemView(position);

        // A view that still has a parent cannot be added to another ViewGroup, so it is detached
        // first.
        ViewParent vp = view.getParent();
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }
        container.addView(view);
        return view;

    }

    public View createItemView(int position) {
        // With no tags there is no page to build, and null is returned.
        if (tags == null || tags.size() <= 0)
            return null;

        // Inflated with no root; instantiateItem then adds it to the pager.
        RoundSkinFrameLayout layout = (RoundSkinFrameLayout) inflater.inflate(R.layout.a4z, null);
        layout.setRound(DisplayUtil.dipToPx(context, 7.0F));

        TextView title = (TextView) layout.findViewById(R.id.gn7);
        LinearLayout books = (LinearLayout) layout.findViewById(R.id.gn6);
        final AudioVipTagsRecommendEntity.DataBean bean = tags.get(position);
        // A null entry still yields a page, but it has no title text and no covers.
        if (bean == null)
            return layout;
        title.setText(bean.getTag_name());

        final List<CmmBookAlbum> album = bean.getAlbums();


        // Without albums, the title gets no click listener and the cover row is left as inflated.
        if (!CollectionUtils.isNotEmpty(album)) {
            return layout;
        }
        title.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceKeys.VIP_TAG_CLICK);

                event.setIvar1(bean.getTag_id() + "");
                event.setIvarr2(bean.getTag_name() + "");
                StatisticsReporter.report(event);
                // The whole tag list is passed along with the tapped tag.
                AudioBookNavigator.openVipTagRecommend(fragment, bean, tags);
            }

            @Override
            public void onClick(View v) {
                // click tracking must never break the click itself
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        List<View> childs = new ArrayList<>();

        // Only albums with a positive id and a non-empty name are kept, in their original order.
        // At most the first three of them become cards.
        List<CmmBookAlbum> remove = filterValidAlbums(album);
        int childSize = 0;
        if (remove.size() > 3) {
            childSize = 3;
        } else {
            childSize = remove.size();
        }
        int clickPosition = 0;
        for (int i = 0; i < childSize; i++) {
            final CmmBookAlbum be = remove.get(i);
            RadioCoverViewHolder model = new RadioCoverViewHolder(inflater.inflate(
                    R.layout.a7g, null), fragment);
            ViewParent mview = model.getItemContainer().getParent();
            if (mview != null) {
                ViewGroup parent = (ViewGroup) mview;
                parent.removeView(model.getItemContainer());
            }
            model.titleText.setText(be.getAlbum_name());
            String imageurl = be.getSizable_cover();
            // A missing cover URL becomes an empty string, so Glide shows the placeholder. A
            // present URL is rewritten to a sized image URL first.
            if (null == imageurl) {
                imageurl = "";
            } else {
                imageurl = DisplayUtils.getSizedImageUrl(
                        KGCommonApplication.getContext(), imageurl, 3, false);
            }
            Glide.with(fragment).load(imageurl).placeholder(R.drawable.f3d).into(model.coverImage);
            // The album name becomes the card's content description, since the card below takes
            // focus as a single unit.
            model.getItemContainer().setContentDescription(be.getAlbum_name());
            // Counted from 1, so the first card reports slot 1 and the third reports slot 3. Each
            // listener captures its own copy in p.
            clickPosition++;
            final int p = clickPosition;
            model.getItemContainer().setOnClickListener(
                    new View.OnClickListener() {

                        public void handleClick(View v) {
                            NavClickUtils.clickVipSection(new NavItem(be.getAlbum_id(), NavTitles.buildCategoryTitle(bean), p), fragment.getSourcePath());
                            AudioBookNavigator.openAlbumDetailWithReplaceSource(fragment, be.getAlbum_id(), fragment.getSourcePath() + bean.getTag_name());
                        }

                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().onViewClick(v);
                            } catch (Throwable e) {
                            }
                            handleClick(v);
                        }
                    });

            childs.add(model.getItemContainer());
        }

        // Any children the inflated layout brings are dropped before the cards are added.
        books.removeAllViews();
        int heigh = 0;
        for (int i = 0; i < childSize; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each card gets a left margin, so the row starts one margin in from its edge.
            params.leftMargin = itemMargin;
            childs.get(i).setFocusable(true);
            childs.get(i).setClickable(true);
            ((ViewGroup) childs.get(i)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            books.addView(childs.get(i), params);
            // Measured at the exact card width and an unbounded height, to learn its natural
            // height before layout.
            childs.get(i).measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            heigh = Math.max(heigh, childs.get(i).getMeasuredHeight());
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) books.getLayoutParams();
        // The row takes the tallest card's height: cards of 400, 420 and 410px give a 420px row.
        // With no valid albums the row height becomes 0.
        lp.height = heigh;
        books.requestLayout();
        return layout;
    }

    /**
     * Builds a new list and leaves the input list unchanged.
     */
    private List<CmmBookAlbum> filterValidAlbums(List<CmmBookAlbum> album) {
        List<CmmBookAlbum> list = new ArrayList<>();
        Iterator<CmmBookAlbum> it = album.iterator();
        while (it.hasNext()) {
            CmmBookAlbum be = it.next();
            if (be.getAlbum_id() <= 0 || TextUtils.isEmpty(be.getAlbum_name())) {
                continue;
            }
            list.add(be);
        }
        return list;
    }
}
