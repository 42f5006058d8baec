/*
 * Hosts a share flow that was started by an intent. onCreate checks five extras in a fixed order.
 * For four of them it takes the matching share handler from its static weak reference and passes
 * it this activity and the ShareItem parceled in the extra. It finishes at once if the reference,
 * the handler or the item is missing. The fifth extra opens a WeChatShareDialog from a tag string
 * instead. The handler kept in a field receives onActivityResult, and the activity then finishes.
 * The activity stays registered on the default EventBus from onCreate to onDestroy, so a posted
 * MiniAppShareEvent also closes it.
 */
package com.zaltatro.framework.share.miniapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.minigame.invite.WeChatShareDialog;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.framework.share.action.CustomShareHandler;
import com.zaltatro.framework.share.action.GameShareDialog;
import com.zaltatro.framework.share.action.GameShareHandler;
import com.zaltatro.framework.share.action.MiniAppShareDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class EmptyShareActivity extends Activity {
    /**
     * At most one of these four fields is set per launch, by the branch of onCreate that ran.
     * onActivityResult uses whichever one is non-null to route the result.
     */
    MiniAppShareDialog miniAppShare;
    GameShareDialog miniGameShare;
    GameShareHandler gameCustomShare;
    CustomShareHandler appCustomShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before any branch can call finish, so onEventMainThread can close the
        // activity. onDestroy always unregisters it.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // Extras are tested in this order, so an intent that carries several of these keys is
        // handled only by the first one that matches.
        if (intent.hasExtra("minigame_relaunch")) {
            // The dialog is reached through a WeakReference, so both the reference and the object
            // it points to may be null; either case ends the activity.
            WeakReference<GameShareDialog> tmpRef = GameShareDialog.getInstance();
            if (tmpRef != null) {
                miniGameShare = tmpRef.get();
                ShareItem shareItem = intent.getParcelableExtra("minigame_relaunch");
                if (shareItem != null && miniGameShare != null) {
                    // From here the dialog drives the share, and the activity stays open until a
                    // result or a MiniAppShareEvent arrives.
                    miniGameShare.shareFromActivity(this, shareItem);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else if (intent.hasExtra("miniapp_relaunch")) {
            WeakReference<MiniAppShareDialog> tmpRef = MiniAppShareDialog.getInstance();
            if (tmpRef != null) {
                miniAppShare = tmpRef.get();
                ShareItem shareItem = intent.getParcelableExtra("miniapp_relaunch");
                if (shareItem != null && miniAppShare != null) {
                    miniAppShare.shareFromActivity(this, shareItem);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else if (intent.hasExtra("ku_key_share")) {
            // This branch stores no handler, so a later onActivityResult forwards nothing and only
            // finishes.
            String actionTag = intent.getStringExtra("ku_key_share");
            boolean isFriends = intent.getBooleanExtra("ku_key_share_is_friend", false);
            new WeChatShareDialog(this, actionTag, isFriends).show();
        } else if (intent.hasExtra("key_game_custom")) {
            WeakReference<GameShareHandler> tmpRef = GameShareHandler.getInstanceRef();
            if (tmpRef != null) {
                gameCustomShare = tmpRef.get();
                ShareItem shareItem = intent.getParcelableExtra("key_game_custom");
                if (shareItem != null && gameCustomShare != null) {
                    gameCustomShare.shareFromActivity(this, shareItem);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else if (intent.hasExtra("key_app_custom")) {
            WeakReference<CustomShareHandler> tmpRef = CustomShareHandler.getInstanceRef();
            if (tmpRef != null) {
                appCustomShare = tmpRef.get();
                ShareItem shareItem = intent.getParcelableExtra("key_app_custom");
                if (shareItem != null && appCustomShare != null) {
                    appCustomShare.shareFromActivity(this, shareItem);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            // No known extra means there is nothing to host, so the activity closes immediately.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chain follows the same order as onCreate; since only one field is set, exactly one
        // handler or none receives the result.
        if (miniGameShare != null) {
            miniGameShare.onActivityResult(requestCode, resultCode, data);
        } else if (miniAppShare != null) {
            miniAppShare.onActivityResult(requestCode, resultCode, data);
        } else if (gameCustomShare != null) {
            gameCustomShare.onActivityResult(requestCode, resultCode, data);
        } else if (appCustomShare != null){
            appCustomShare.onActivityResult(requestCode, resultCode, data);
        }
        // The activity finishes after every result, whether or not a handler took it.
        finish();
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread method name. It
     * lets code elsewhere end the share by closing this host.
     */
    public void onEventMainThread(MiniAppShareEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so the bus no longer holds the finished
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
