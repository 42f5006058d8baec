package com.zaltatro.android.netmusic.discovery.flow.zone.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.player.comment.CommentMusicPlayer;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.MomentNavigator;
import com.zaltatro.android.netmusic.discovery.flow.zone.ZoneArticleUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.AlbumBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.ArticleBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.CommentBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.SpecialBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.environment.UserPrefs;

/**
 * The clicks of a feed's rows (the discovery flow, a user's dynamics). The rows hand this one
 * listener to their views, with the row's item as the view's tag (or under R.id.h1n); onClick
 * tells by the view's id what was tapped and calls the matching hook: the poster's avatar or
 * name, the follow button, the like and comment counts (retry and cancel while a local post
 * uploads), the owner's delete button, a video's cover, the media box, or the row itself. The
 * hooks open what the item points at; the pages' listeners extend them with their own actions.
 */
public class BaseFlowClickListener implements View.OnClickListener {

    /** The page whose feed this is: it opens what the items point at. */
    protected DelegateFragment fragment;
    protected DelegateFragment hostFragment;

    public BaseFlowClickListener(DelegateFragment fragment) {
        this.fragment = fragment;
        this.hostFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        BaseFlowBean bean = getBean(v);
        if (bean == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.h1y || id == R.id.gyi) {
            onUserClick(bean);
        } else if (id == com.zaltatro.common.R.id.kg_flow_follow) {
            onFollowClick(v, bean);
        } else if ((id == R.id.dz0 || id == R.id.h1v) && bean.localId > 0 && bean.uploadState > 0) {
            onUploadStateClick(v, bean);
        } else if (id == R.id.dz0) {
            onLikeClick(bean, v);
        } else if (id == R.id.h1v) {
            dispatchItemClick(bean, true, v);
        } else if (id == R.id.h22) {
            onDeleteClick(v, bean);
        } else if (id == R.id.hfw || id == R.id.ga5) {
            onVideoClick(bean, v);
        } else if (id == R.id.h1t || id == R.id.h1p || id == R.id.iko || id == R.id.jnn) {
            onContentClick(v, bean);
        } else {
            dispatchItemClick(bean, false, v);
        }
    }

    private static BaseFlowBean getBean(View v) {
        Object tag = v.getTag(R.id.h1n);
        if (!(tag instanceof BaseFlowBean)) {
            tag = v.getTag();
        }
        return tag instanceof BaseFlowBean ? (BaseFlowBean) tag : null;
    }

    /** Names the pages opened from the item after the item's kind. */
    public void setCustomIdentifier(BaseFlowBean bean) {
        if (fragment == null || fragment.getArguments() == null) {
            return;
        }
        String name = bean.getTypeName();
        fragment.getArguments().putBoolean("key_identifier_append_title", false);
        fragment.getArguments().putString("key_custom_identifier", TextUtils.isEmpty(name) ? "" : name);
    }

    public void applyIdentifier(BaseFlowBean bean) {
        setCustomIdentifier(bean);
    }

    /** The user signs in first: false (and the sign-in page opens) while no one is. */
    protected boolean checkLogin(String entrance) {
        if (UserPrefs.isLoggedIn()) {
            return true;
        }
        KGSystemUtil.startLoginFragment(fragment.getContext(), fragment.getSourcePath(), entrance);
        return false;
    }

    /** A tap on the row (fromItem: on its comment count): opens what the item points at. */
    protected void dispatchItemClick(BaseFlowBean bean, boolean fromItem, View view) {
        onItemClick(bean, fromItem, view);
    }

    public void onItemClick(BaseFlowBean bean, boolean fromItem, View view) {
        if (bean == null) {
            return;
        }
        applyIdentifier(bean);
        if (bean instanceof SpecialBean) {
            openSpecial((SpecialBean) bean);
        } else if (bean instanceof AlbumBean) {
            openAlbum((AlbumBean) bean);
        } else if (bean instanceof ArticleBean) {
            ZoneArticleUtils.openArticle(fragment, (ArticleBean) bean, true);
        } else if (bean instanceof VideoBean && view != null) {
            onVideoClick(bean, view);
        } else if (bean.feedId > 0) {
            MomentNavigator.openMoment(fragment, bean.type, (int) bean.feedId,
                    bean instanceof CommentBean ? ((CommentBean) bean).commentId : null);
        }
    }

    /** A tap on the row's media (cover, play button): opens it like the row. */
    protected void onContentClick(View v, BaseFlowBean bean) {
        dispatchItemClick(bean, false, v);
    }

    /** A tap on a video's cover; the pages play it in place. */
    public void onVideoClick(BaseFlowBean bean, View view) {
        applyIdentifier(bean);
    }

    /** A tap on the like count. The pages send the like for the kinds they hold. */
    public void onLikeClick(BaseFlowBean bean, View v) {
    }

    /** The retry or cancel of a local post that uploads; the pages run it through their tasks. */
    protected void onUploadStateClick(View v, BaseFlowBean bean) {
    }

    /** The owner's delete button; the pages ask and delete. */
    protected void onDeleteClick(View v, BaseFlowBean bean) {
    }

    /** The follow button: a user already followed opens, else the pages follow. */
    protected void onFollowClick(View v, BaseFlowBean bean) {
        handleFollowedUser(bean);
    }

    protected void handleFollowedUser(BaseFlowBean bean) {
        onUserClick(bean);
    }

    /** The poster's avatar or name: the poster's user centre. */
    protected void onUserClick(BaseFlowBean bean) {
        Bundle bundle = new Bundle();
        bundle.putLong("guest_user_id", bean.userId);
        bundle.putString("guest_nick_name", bean.nickname);
        bundle.putString("guest_pic", bean.avatar);
        bundle.putString("user_info_source_page", fragment.getSourcePath());
        fragment.startFragment(com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment.class, bundle);
    }

    /** A song of the item: it plays. */
    protected void onMusicClick(View v, KGMusic music) {
        if (music != null) {
            playMusic(fragment, music);
        }
    }

    protected boolean playMusic(DelegateFragment fragment, KGMusic music) {
        music.setSourcePath(fragment.getSourcePath());
        CommentMusicPlayer.playMusicInBackground(fragment, music, false, true);
        return true;
    }

    protected void openSpecial(SpecialBean bean) {
        Bundle bundle = new Bundle();
        applyIdentifier(bean);
        bundle.putInt("activity_index_key", 19);
        bundle.putString("title_key", bean.specialName);
        bundle.putString("playlist_name", bean.specialName);
        bundle.putLong("list_user_id", bean.userId);
        bundle.putInt("specialid", bean.specialId);
        bundle.putString("extra_image_url", bean.imageUrl);
        bundle.putString("global_collection_id", bean.globalCollectionId);
        fragment.startFragment(SpecialDetailFragment.class, bundle);
    }

    protected void openAlbum(AlbumBean bean) {
        AlbumDetailFragment.startAlbumDetail(fragment, (int) bean.albumId, fragment.getSourcePath(), false, null);
    }

    /** A topic of the item; the pages open its page. */
    protected void openTopic(AbsFrameworkFragment fragment, String topicName, String topicId,
                             String topicUrl, String forumType, String boardId) {
    }
}
