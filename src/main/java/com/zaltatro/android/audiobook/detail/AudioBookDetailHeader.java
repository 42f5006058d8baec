/*
 * Builds and keeps up to date the top block of a long-audio album detail page: title, cover,
 * authors, intro, play count, fee marks, subscribe button and category tags, plus the clicks on
 * them. bindView must run first, because it looks up every view and creates infoView, which most
 * other methods use without a null check. bindData stores currentEntity, which collectTags reads,
 * so bindTags needs bindData to have run before it. Clicks on the header or intro open the intro
 * dialog through infoView. Author clicks open a singer page or an author chooser, and tag clicks
 * open a category page from the maps bindTags built. Each of these clicks also reports a
 * statistics event.
 */
package com.zaltatro.android.audiobook.detail;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookCategoryMainFragment;
import com.zaltatro.android.audiobook.LongAudioDetailFragment;
import com.zaltatro.android.audiobook.contract.AlbumContract;
import com.zaltatro.android.audiobook.detail.widget.AudioDetailHeader;
import com.zaltatro.android.audiobook.detail.widget.AudioDetailTagLayout;
import com.zaltatro.android.audiobook.detail.widget.NewProgramSubscibeCornerTextView;
import com.zaltatro.android.audiobook.entity.AlbumPlayInfo;
import com.zaltatro.android.audiobook.entity.ProgramAlbumFeeModel;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudioBookTextUtils;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.mymusic.bean.AlbumAuthor;
import com.zaltatro.android.mymusic.model.AlbumDetailInfo;
import com.zaltatro.android.netmusic.bills.classfication.AuthorSelectDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.kpi.playsource.LongAudioFeeSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class AudioBookDetailHeader implements View.OnClickListener, AlbumContract.TitleView, AudioDetailTagLayout.TagClickListener  {
   private LongAudioDetailFragment fragment;
    private RelativeLayout headerLayout;
    private RelativeLayout actionLayout;
    private TextView titleText;
    private TextView authorText;
    private TextView playCountText;
    private TextView introText;
    private TextView vipLabel;
    private ImageView menuButton;
    protected NewProgramSubscibeCornerTextView subscribeButton;
    private RoundedImageView coverImage;
    /**
     * Album given to the constructor; the subscribe count, album id and author fields used by
     * clicks and statistics come from it, not from currentEntity.
     */
    private AlbumPlayInfo programEntity;
    private AudioDetailHeader infoView;
    /**
     * Filled by collectTags in the order they are shown in tagLayout, so onTagClick can index it
     * by the clicked position.
     */
    List<AlbumDetailInfo.AlbumBookTag> matchedTags;
    /**
     * Keyed by a matched child tag id; holds the full child list of the category that id was found
     * in.
     */
    HashMap<Integer, List<ProgramPartitionsContentBean.ProgramTagsBean>> tagSonsMap;
    /**
     * Keyed by a matched child tag id; holds that tag's parent category.
     */
    HashMap<Integer,ProgramTagsModel.TagsBean> tagBeanMap;
    /**
     * Set by bindData; collectTags reads its book tags.
     */
    private AlbumPlayInfo currentEntity;
    /**
     * Despite its name, this holds the sized cover image URL from bindData, and it keeps the last
     * non-empty one across calls.
     */
    private String formattedTime;
    private BookTagMixLayout bookTagLayout;
    private AudioDetailTagLayout tagLayout;

    public AudioBookDetailHeader(LongAudioDetailFragment fragment,AlbumPlayInfo entity){
        this.fragment = fragment;
        this.programEntity = entity;

    }
    public void bindView(View itemView, Bundle bundle){
        // Hook that runs before any view is looked up; here it does nothing, so an override must
        // not touch the header's views.
        onBindEnd();
        // Must come before resetSubscribe and bindListeners, which dereference the views and
        // infoView set here.
        findViews(itemView);
        resetSubscribe();
        bindListeners();

    }

    public void onHide(){
        if(infoView != null) {
            infoView.onHide();
        }
    }
    public void onScrolled(int yOffset,int statusBarHeight){
        // Needs infoView, so it is only valid after bindView.
        infoView.onScrollChanged(yOffset);
    }
    protected void onBindEnd(){

    }

    public void updateFee(boolean isAll,ProgramAlbumFeeModel feeInfo){
        if(infoView !=  null){
            infoView.updateFeeModel(isAll,feeInfo);
        }
    }
    public AudioDetailHeader getInfoView(){
        return this.infoView;
    }

    private void findViews(View itemView) {
        headerLayout = itemView.findViewById(R.id.gm2);
        titleText = itemView.findViewById(R.id.ems);
        authorText = itemView.findViewById(R.id.gm8);
        introText = itemView.findViewById(R.id.gm_);
        playCountText = itemView.findViewById(R.id.gm6);
        subscribeButton = itemView.findViewById(R.id.gm9);
        menuButton = itemView.findViewById(R.id.gm0);
        bookTagLayout = itemView.findViewById(R.id.gk6);
        coverImage = itemView.findViewById(R.id.emo);
        vipLabel = itemView.findViewById(R.id.gm7);
        tagLayout = itemView.findViewById(R.id.f26);
        actionLayout = itemView.findViewById(R.id.gm1);

        // Created once per bindView; a second bindView replaces it and drops the old instance's
        // state.
        infoView = new AudioDetailHeader(itemView,fragment);
        tagLayout.setTagClick(this);
        // This is the only view registered with this class as click listener, which is why
        // onHeaderClick checks for the header id alone.
        headerLayout.setOnClickListener(this);
    }

    private void resetSubscribe(){
        // With a count of 0 or less the button turns INVISIBLE rather than GONE, so its layout
        // space is kept.
        subscribeButton.setSubscibed(false);
        if(programEntity.getSubscribeCount()<=0){
            subscribeButton.setVisibility(View.INVISIBLE);
        }
    }
    public void showSubscribe(){
        // Only the constructor album's count decides this; setTitle shows the button regardless of
        // the count.
        if(programEntity.getSubscribeCount()>0){
            subscribeButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        // A null author list makes the click open the singer page; bindAlbumInfo swaps this
        // listener when the album has several authors or none.
        authorText.setOnClickListener(createAuthorClickListener(null));
        menuButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Data collection is wrapped so that any Throwable from it cannot stop the
                    // click or touch handling that follows; the same pattern repeats in every
                    // listener here.
                    DataCollector.getInstance().onViewTouch(v, event);
                } catch (Throwable ignored) {
                }
                // Returning true from onTouch stops the view's own touch handling, so a click
                // listener on the menu button would never fire.
                return consumeTouch(v, event);
            }

            // The menu button swallows every touch event.
            private boolean consumeTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Only the first click in each 500 ms window passes: clicks at 0, 200 and 600 ms give
        // calls at 0 and 600 ms.
        RxViewUtil.clicks(subscribeButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                fragment.requireLoginAndSubscribe(subscribeButton);
            }
        });
        introText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable ignored) {
                }
                onInfoClicked(v);
            }
            private void onInfoClicked(View view) {
                infoView.showLongAudioDialog(fragment,programEntity);
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),EasyTraceKeys.ALBUM_INTRO_CLICK).setIvar1(programEntity.getAlbumId()+""));
            }
        });
    }
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable ignored) {
        }
        onHeaderClick(v);
    }

    public void onHeaderClick(View view) {
        int id = view.getId();
        if (id == R.id.gm2) {
            infoView.showLongAudioDialog(fragment,programEntity);
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),EasyTraceKeys.ALBUM_INTRO_CLICK).setIvar1(programEntity.getAlbumId()+""));
        }
    }


    public void bindData(AlbumPlayInfo currentEntity) {
        this.currentEntity = currentEntity;
        // The cover URL is sized before use; an empty result leaves formattedTime unchanged.
        String showDate = DisplayUtils.getSizedImageUrl(fragment.getContext(), currentEntity.getAlbumCover(), 2, true);
        if (!TextUtils.isEmpty(showDate)) {
            formattedTime = showDate;
        }
        titleText.setText(currentEntity.getAlbumName());
        // The default cover shows only if no non-empty cover URL has been seen on this instance;
        // otherwise the earlier URL is loaded again.
        if (!StringUtils.isEmpty(formattedTime)) {
            infoView.loadCoverImage(fragment,formattedTime, coverImage);
        } else {
            infoView.showDefaultCover();
        }

    }
    public void setVipLabelVisible(boolean visible){
        vipLabel.setVisibility(visible ? View.VISIBLE:View.GONE);


        // Reserved end width is a 5 dp gap when tags are visible, plus the label's text width,
        // plus 12 dp. For example, at density 2 with 40 px of text: 10 + 40 + 24 = 74 px.
        int tagMargin = tagLayout.getVisibility() == View.VISIBLE ? DisplayUtils.dip2px(5.0F): 0;
        int width = tagMargin + ((int) vipLabel.getPaint().measureText(vipLabel.getText().toString()) + DisplayUtils.dip2px(12.0F));
        // When the label is hidden, the padding and end offset are cleared.
        if(vipLabel.getVisibility() == View.VISIBLE){
            tagLayout.setPadding(0, 0, width, 0);
            tagLayout.setReservedWidth(visible ? width : 0);
        } else {
            tagLayout.setPadding(0, 0, 0, 0);
            tagLayout.setReservedWidth(0);
        }

    }
    public void bindFeeTag(ProgramAlbumFeeModel model){
        if(model != null&&model.getData()!=null){

            if(model.isSupportVip()){
                // The border is only ever added, never removed, so a later model without VIP
                // support leaves an earlier border in place.
                coverImage.setBorderWidth(DisplayUtils.dip2px(1.5F) * 1.0F);
                coverImage.setBorderColor(fragment.getResources().getColor(com.zaltatro.common.R.color.color_DEBF8C));
            }
            // The special tag mark is set whenever the model carries data, whether or not it
            // supports VIP.
            AudiobookViewUtils.setBookTagMark(model.getData().getSpecial_tag(),bookTagLayout);
        }
    }

    @Override
    public void setTitle(String title) {
        // Called through AlbumContract.TitleView; it shows the button and starts its animation
        // without looking at the subscribe count.
        subscribeButton.setSubscriberText(title);
        subscribeButton.setVisibility(View.VISIBLE);
        subscribeButton.scheduleAnimation();
    }
    public void bindAlbumInfo(AlbumDetailInfo info){
        if(info == null){
            introText.setVisibility(View.GONE);
            infoView.hideIntro();
            return;
        }
        String text = "";
        // Only the first entry of info.data is read, here and for the intro and play count below.
        List<AlbumAuthor> authors =  info.data.get(0).authors;
        if(authors !=null &&authors.size()>0){
            // A single author keeps whatever listener was set before; from bindListeners, that one
            // opens the singer page.
            if(authors.size() == 1){
                text = authors.get(0).name;
            }else {
                StringBuilder builder = new StringBuilder();
                builder.append(authors.get(0).name);
                for (int i = 1; i < authors.size(); i++) {
                    // Several authors are joined with the 、 separator, for example A、B、C, and the
                    // click then opens a chooser listing them.
                    builder.append("、");
                    builder.append(authors.get(i).name);
                }
                text = builder.toString();
                authorText.setOnClickListener(createAuthorClickListener(authors));
            }
        }else{
            // With no author list the plain author_name is shown, and the view loses its click
            // listener and compound drawables, so it no longer looks or acts clickable.
            text = info.data.get(0).author_name;
            authorText.setOnClickListener(null);
            authorText.setCompoundDrawables(null, null, null, null);
        }

        if (!TextUtils.isEmpty(text)) {
            authorText.setVisibility(View.VISIBLE);
            authorText.setText(text);
        } else {
            authorText.setVisibility(View.GONE);
        }


        AlbumDetailInfo.Data data = info.data.get(0);
        if (!TextUtils.isEmpty(data.intro)) {
            introText.setVisibility(View.VISIBLE);
            introText.setText(AudioBookTextUtils.formatIntro(data.intro));
        }else {
            introText.setVisibility(View.GONE);
            infoView.hideIntro();
        }
        // The play count arrives as a string and is formatted into playCountText by the helper.
        AudiobookViewUtils.setCountTextLongFromString(data.play_times, playCountText);

    }
    public void bindTags(ProgramTagsModel model){
        // A fresh list on each call, so tags from an earlier binding never carry over.
        matchedTags = new ArrayList<>();
        collectTags(model,matchedTags);
        // The tag row shows only when at least one album tag matched a category child.
        if(CollectionUtils.isNotEmpty(matchedTags)){
            tagLayout.setVisibility(View.VISIBLE);
            tagLayout.setTags(fragment, matchedTags);
        }else{
            tagLayout.setVisibility(View.GONE);
        }
    }

    // Keeps the album's tags that also appear as child tags of the program's categories,
    // remembering each match's parent category and sibling tags for the category page.
    private void collectTags(ProgramTagsModel tagInfo, List<AlbumDetailInfo.AlbumBookTag> filterTags) {
        List<AlbumDetailInfo.AlbumBookTag> tags = currentEntity.getBookTags();
        HashMap<String, AlbumDetailInfo.AlbumBookTag> tagMap = new HashMap<>();
        // Both maps are rebuilt on every call, keeping them in step with matchedTags.
        tagSonsMap = new HashMap<>();
        tagBeanMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(tags)) {
            for (AlbumDetailInfo.AlbumBookTag tag : tags) {
                // The first tag wins when the album lists the same tag_id twice.
                if (!tagMap.containsKey(tag.tag_id)) {
                    tagMap.put(tag.tag_id, tag);
                }
            }
            if (tagInfo != null && CollectionUtils.isNotEmpty(tagInfo.getTags())) {
                for (ProgramTagsModel.TagsBean tag1 : tagInfo.getTags()) {
                    if (tag1 != null && CollectionUtils.isNotEmpty(tag1.getSon())) {
                        for (int i = 0; i < tag1.getSon().size(); i++) {
                            // Child ids are ints, while album tag ids are strings. For example,
                            // album ids "5" and "9", with category A children [5,7] and B children
                            // [9], give matches [5,9], parents {5:A, 9:B} and child lists
                            // {5:[5,7], 9:[9]}. Matches follow category order, not album order; an
                            // id under two categories is added twice and its maps keep the later
                            // category.
                            if (tagMap.containsKey(String.valueOf(tag1.getSon().get(i).getTag_id()))) {
                                filterTags.add(tagMap.get(String.valueOf(tag1.getSon().get(i).getTag_id())));
                                tagSonsMap.put(tag1.getSon().get(i).getTag_id(), tag1.getSon());
                                tagBeanMap.put(tag1.getSon().get(i).getTag_id(), tag1);
                            }
                        }
                    }
                }
            }

        }
    }


    private View.OnClickListener createAuthorClickListener(final List<AlbumAuthor> authors) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable ignored) {
                }
                onAuthorClicked(v);
            }

            private void onAuthorClicked(View view) {
                // The list is captured when the listener is made: null means open the singer page,
                // otherwise show the chooser with the list's authors.
                if(authors == null){
                    openProgramPage();
                }else{
                    AuthorSelectDialog authorSelectDialog = new AuthorSelectDialog(fragment, authors);
                    // The dialog is set to mode 2 and titled with the fixed string shown.
                    authorSelectDialog.setMode(2);
                    authorSelectDialog.setDialogTitle("选择主播");
                    authorSelectDialog.show();
                }
                // The author click is reported whichever branch ran.
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),EasyTraceKeys.ALBUM_AUTHOR_CLICK).setIvar1(String.valueOf(programEntity.getAlbumId())));
            }
        };
    }
    private void openProgramPage(){
        // The author id is narrowed to int for the navigator.
        AudioBookNavigator.openSingerDetail(fragment,programEntity.getBookAuthor(),(int) programEntity.getAuthorId());
    }
    /** The fee source id of the page the album was opened from; 0 until requestSourceId resolves it. */
    private int sourceId;

    /** Resolves the fee source id from the page's play source path once the album has chapters; a resolved id is kept. */
    public void requestSourceId() {
        // Only a positive id is kept: a result of 0 or less leaves the check open, so the next
        // call resolves again.
        if (sourceId <= 0) {
            sourceId = LongAudioFeeSource.resolveRadioSource(fragment.getSourcePath());
        }
    }

    public int getSourceId() {
        return sourceId;
    }

    public void onRefresh() {
        infoView.refresh();
    }

    public void onRefreshEnd() {
    }

    /** The page's views go away: the subscribe hint stops, the dialogs close and the header's bitmaps are let go. */
    public void release() {
        if (subscribeButton != null) {
            subscribeButton.stopAnimation();
        }
        if (infoView != null) {
            infoView.onHide();
            infoView.refreshHeader();
        }
    }

    @Override
    public void onTagClick(int position) {
        // The tag click is reported before the checks below, so it is counted even when nothing
        // opens.
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),EasyTraceKeys.ALBUM_TAG_CLICK).setIvar1(programEntity.getAlbumId()+""));

        // Any empty list or map means there is nothing to open, for example when bindTags found no
        // match.
        if(!CollectionUtils.isNotEmpty(matchedTags)||!CollectionUtils.isNotEmpty(tagBeanMap)||!CollectionUtils.isNotEmpty(tagSonsMap)){
            return;
        }


        Bundle bundle = new Bundle();
        AlbumDetailInfo.AlbumBookTag book = matchedTags.get(position);
        // The string tag_id is parsed to int to match the int keys collectTags stored.
        ProgramTagsModel.TagsBean fatherBean = tagBeanMap.get(Integer.parseInt(book.tag_id));
        // The category page gets the tag's parent_id as the category and the clicked tag as the
        // selected child.
        bundle.putInt(AudioBookNavigator.tagIdKey, AudioBookFormatter.toInt(book.parent_id));
        bundle.putInt(AudioBookNavigator.selectTagIdKey, AudioBookFormatter.toInt(book.tag_id));
        bundle.putInt(AudioBookNavigator.isShowVipKey, fatherBean.getShow_vip());
        bundle.putInt(AudioBookNavigator.isAudioNovelKey, fatherBean.getIs_audio_novel());
        // Both the tag name and the page title come from the parent category, not from the clicked
        // tag.
        bundle.putString(AudioBookNavigator.tagNameKey, fatherBean.getTag_name());
        bundle.putString(AudioBookNavigator.categoryTitleKey, fatherBean.getTag_name());
        // The parent's child list is passed so the category page can show the clicked tag's
        // siblings.
        bundle.putParcelableArrayList(AudioBookNavigator.tagSubsKey, (ArrayList<? extends Parcelable>) tagSonsMap.get(Integer.parseInt(book.tag_id)));
        fragment.startFragment(AudioBookCategoryMainFragment.class, bundle);
    }


}
