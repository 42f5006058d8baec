package com.zaltatro.android.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.android.ksplugin.horn.OnlineHornBean;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.msgcenter.entity.NotificationMsgEntity;

/**
 * Where a message leads: the message center, the link of a notification, or a web page (the
 * level pages of the user's profile).
 */
public class MessageNavigator {

    /** Opens the message center over the page in front. */
    public static void openMessageCenter() {
        FragmentLauncher.startFragment(MessageCenterFragment.class, new Bundle());
    }

    /**
     * Opens what a notification message leads to: its link when it has one, else the notification
     * messages in the message center. {@code from} tells where it was tapped (2 the push bar, 3 the
     * in-app message).
     */
    public static void openNotification(AbsFrameworkFragment fragment, NotificationMsgEntity notice, int from) {
        if (notice == null) {
            return;
        }
        if (!TextUtils.isEmpty(notice.url) && fragment != null && fragment.getActivity() != null) {
            openWebPage(fragment.getActivity(), notice.url, notice.title);
            return;
        }
        Bundle args = new Bundle();
        args.putString(MessageCenterFragment.KEY_MSG_TAG, "notification");
        args.putInt("key_from", from);
        if (fragment != null) {
            fragment.startFragment(MessageCenterFragment.class, args);
        } else {
            FragmentLauncher.startFragment(MessageCenterFragment.class, args);
        }
    }

    /**
     * Takes an online horn prompt to the message center, where it is kept, over the main container.
     * {@code from} tells where it was tapped (4 the player page's horn).
     */
    public static void navigate(MainFragmentContainer container, OnlineHornBean prompt, int from) {
        if (prompt == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("key_from", from);
        if (container != null) {
            container.startFragment(MessageCenterFragment.class, args);
        } else {
            FragmentLauncher.startFragment(MessageCenterFragment.class, args);
        }
    }

    /**
     * Takes a tapped pendant's jump to the message center, where its message is kept, over the
     * page. {@code from} tells where it was tapped (5 the home pendant).
     */
    public static void navigate(AbsFrameworkFragment fragment, JumpEntity jump, int from) {
        if (jump == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("key_from", from);
        if (fragment != null) {
            fragment.startFragment(MessageCenterFragment.class, args);
        } else {
            FragmentLauncher.startFragment(MessageCenterFragment.class, args);
        }
    }

    /** Opens the album's detail page, as a system message's album jump asks. */
    public static void open(int albumId, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", albumId);
        bundle.putString("mTitle", title);
        FragmentLauncher.startFragment(AlbumDetailFragment.class, bundle);
    }

    /** Opens the web page under the title of the string resource. */
    public static void openWebPage(Context context, String url, int titleResId) {
        if (context == null) {
            return;
        }
        openWebPage(context, url, context.getString(titleResId));
    }

    /** Opens the web page under title. */
    public static void openWebPage(Context context, String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ignored) {
            // no app on the device opens the link
        }
    }
}
