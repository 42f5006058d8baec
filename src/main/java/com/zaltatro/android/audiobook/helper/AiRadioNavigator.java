/*
 * Static helpers that pack arguments into a Bundle and open an AI radio detail page, an AI user
 * page or the AI read player. Most detail launchers put "radio_id" and copy title, image URL and
 * play count from whichever data object the caller has. Most methods start the page through the
 * given fragment, but startRadioDetailFromList and openAiReadPlayer go through FragmentLauncher
 * without a host fragment. openAiUserPage picks between the user's own center and a guest author
 * page by comparing ids. The player launcher copies the current play list out of
 * AIReadPlayerManager before it starts the page.
 */
package com.zaltatro.android.audiobook.helper;

import android.os.Bundle;

import com.zaltatro.android.aiRead.AIMineCenterFragment;
import com.zaltatro.android.aiRead.AIReadPlayerFragment;
import com.zaltatro.android.aiRead.detailpage.AIRadioDetailMainFragment;
import com.zaltatro.android.aiRead.player.data.AIReadPlayerData;
import com.zaltatro.android.aiRead.playmgr.AIReadPlayerManager;
import com.zaltatro.android.aiRead.usercenter.AiGuestAuthorFragment;
import com.zaltatro.android.audiobook.entity.AIUserData;
import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioListModel;
import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserPrefs;

public class AiRadioNavigator {

    // ========== AiRadioDetail 通用方法 ==========

    public static void startRadioDetail(DelegateFragment fragment, String radioId) {
        Bundle bundle = new Bundle();
        bundle.putString("radio_id", radioId);
        fragment.startFragment(AIRadioDetailMainFragment.class, bundle);
    }

    /**
     * A null bundle is replaced with a new one. Otherwise the caller's own Bundle is written into,
     * and any "radio_id" or "title" it already held is overwritten.
     */
    public static void startRadioDetailWithBundle(AbsFrameworkFragment fragment, Bundle bundle, String radioId, String title) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("radio_id", radioId);
        bundle.putString("title", title);
        fragment.startFragment(AIRadioDetailMainFragment.class, bundle);
    }

    /**
     * Reads four getters straight off dataBean, so a null dataBean throws NullPointerException
     * before anything opens.
     */
    public static void startRadioDetailFromModel(DelegateFragment fragment, AudioBookAIReadRadioModel.DataBean dataBean) {
        Bundle bundle = new Bundle();
        bundle.putString("title", dataBean.getTitle());
        bundle.putString("radio_id", dataBean.getRadio_id());
        bundle.putString("img_url", dataBean.getImg_url());
        bundle.putString("play_count", dataBean.getPlay_count());
        fragment.startFragment(AIRadioDetailMainFragment.class, bundle);
    }

    public static void startRadioDetailFromUserData(DelegateFragment fragment, AIUserData aiUserData) {
        Bundle bundle = new Bundle();
        bundle.putString("title", aiUserData.getTitle());
        bundle.putString("radio_id", aiUserData.getRadio_id());
        bundle.putString("img_url", aiUserData.getImg_url());
        bundle.putString("play_count", aiUserData.getPlay_count());
        fragment.startFragment(AIRadioDetailMainFragment.class, bundle);
    }

    /**
     * Needs no host fragment. The bean's play count is numeric here and is turned into a string,
     * for example 1200 becomes "1200", so "play_count" has the same String type as in the other
     * detail launchers.
     */
    public static void startRadioDetailFromList(AudioBookAIReadRadioListModel.AIListDataBean.AIReadRadioListBean aiReadRadioListBean) {
        Bundle bundle = new Bundle();
        bundle.putString("title", aiReadRadioListBean.getTitle());
        bundle.putString("radio_id", aiReadRadioListBean.getRadio_id());
        bundle.putString("img_url", aiReadRadioListBean.getImg_url());
        bundle.putString("play_count", String.valueOf(aiReadRadioListBean.getPlay_count()));
        FragmentLauncher.startFragment(AIRadioDetailMainFragment.class, bundle);
    }

    public static void openAiUserPage(DelegateFragment delegateFragment, long userId, String userImg, String userName, boolean isFollowed) {
        // The own center opens only when a valid user is logged in and that user's id equals
        // userId; with nobody logged in, even a matching id leads to the guest page. The own
        // center gets no arguments, while the guest page gets the id, image, name and follow
        // state.
        if (UserPrefs.hasValidUser() && UserPrefs.getValidUserId() == userId) {
            // 跳转我
            delegateFragment.startFragment(AIMineCenterFragment.class, null);
        } else {
            // 跳转他
            Bundle bundle = new Bundle();
            bundle.putLong("key_ai_user_id", userId);
            bundle.putString("key_ai_user_img", userImg);
            bundle.putString("key_ai_user_name", userName);
            bundle.putBoolean("key_ai_user_is_followed", isFollowed);
            delegateFragment.startFragment(AiGuestAuthorFragment.class, bundle);
        }
    }


    public static void openAiReadPlayer() {
        Bundle bundle = new Bundle();
        int currentIndex = AIReadPlayerManager.getInstance().getCurrentIndex();
        // The constant 1 is passed as the "key.ai.from" value.
        int type = 1;
        bundle.putInt("key.ai.from", type);
        // The same current index is written as both the page index and the position.
        bundle.putInt("key.ai.page.index", currentIndex);
        bundle.putInt("key.ai.position", currentIndex);
        // Both the index above and this play list come from the same AIReadPlayerManager instance.
        // The list is handed to AIReadPlayerData before the fragment is started.
        AIReadPlayerData.setPlayList(AIReadPlayerManager.getInstance().getPlayList());
        FragmentLauncher.startFragment(AIReadPlayerFragment.class, bundle);
    }

}
