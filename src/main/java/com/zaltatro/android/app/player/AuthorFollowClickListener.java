/*
 * Handles a click on an author-follow item in the player, and acts only when the fragment reports
 * tablet mode. With a valid user it toggles the follow state of the entity tagged on the clicked
 * view. Without one, it registers a login callback and opens the login screen. A successful login
 * or registration clears that callback, then after 300 ms passes the captured list to
 * resolveFollowState and shows the pair's second element at the captured position. onClick records
 * the click with the data collector first, ignoring any error, and then delegates to handleClick.
 */
package com.zaltatro.android.app.player;

import android.util.Pair;
import android.view.View;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.widget.adapter.AuthorFollowAdapter;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;

import java.util.List;

class AuthorFollowClickListener implements View.OnClickListener {

    final PlayerFragment fragment;
    final List followList;
    final int position;
    final AuthorFollowAdapter adapter;

    AuthorFollowClickListener(PlayerFragment fragment, List followList, int position, AuthorFollowAdapter adapter) {
        this.fragment = fragment;
        this.followList = followList;
        this.position = position;
        this.adapter = adapter;
    }

    public void handleClick(final View view) {
        if (fragment.isTablet()) {
            // The clicked view's tag must hold an AuthorFollowEntity; it is read here but used
            // only on the logged-in branch.
            final AuthorFollowEntity item = (AuthorFollowEntity) view.getTag();
            if (!UserPrefs.hasValidUser()) {
                LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
                    @Override
                    public void onLoginSuccess(FrameworkActivity activity) {
                        // Every outcome clears the registered callback before doing anything else,
                        // including cancel, which leaves the follow action undone.
                        LoginCallbackManager.getInstance().clearCallback();
                        // The refresh is posted to the clicked view with a 300 ms delay instead of
                        // running inside the login callback; only pair.second, cast to a List, is
                        // shown.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Pair pair = fragment.resolveFollowState(followList);
                                fragment.showAuthorList((List) pair.second, position);
                            }
                        }, 300);

                    }

                    @Override
                    public void onRegisterSuccess(FrameworkActivity activity) {
                        LoginCallbackManager.getInstance().clearCallback();
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Pair pair = fragment.resolveFollowState(followList);
                                fragment.showAuthorList((List) pair.second, position);
                            }
                        }, 300);
                    }

                    @Override
                    public void onCancel(FrameworkActivity activity) {
                        LoginCallbackManager.getInstance().clearCallback();
                    }
                });
                KGSystemUtil.startLoginFragment(fragment.getContext(), true, "关注");
            } else {
                fragment.toggleAuthorFollow(followList, item, adapter);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            // Any Throwable from tracking is swallowed, so analytics can never stop handleClick
            // from running.
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable throwable) {
        }

        handleClick(view);
    }
}
