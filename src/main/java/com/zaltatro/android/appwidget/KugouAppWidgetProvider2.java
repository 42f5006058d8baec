/*
 * Widget provider for layout dh with play/pause, next, previous, play-mode and mini-lyric buttons
 * plus a tap target that opens the splash screen. onUpdate creates a KGWidgetRemoteViews, fills it
 * through populateViews, pushes it to the widget ids, and broadcasts an "appwidgetupdate2" command
 * with those ids. populateViews also switches view visibility by playback state: a channel panel
 * replaces the play-mode button while a channel plays, and a kuqun view hides both. The kuqun
 * check runs last, so it wins. onReceive adds broadcasts when the play mode changes outside
 * channel playback and after every intent.
 */
package com.zaltatro.android.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.hicar.HiCarContextHelper;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.CommandIntentAcceptor;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class KugouAppWidgetProvider2 extends AppWidgetProvider {

    private static KugouAppWidgetProvider2 instance;
    static ComponentName componentName = new ComponentName(KGApplication.getAppPackageName(),
            KGApplication.getAppPackageName() + ".appwidget.KugouAppWidgetProvider2");

    /**
     * Lazily created shared instance, guarded by the class lock; the framework's own receiver
     * objects are separate from it.
     */
    public synchronized static KugouAppWidgetProvider2 getInstance() {
        if (instance == null)
            instance = new KugouAppWidgetProvider2();
        return instance;
    }

    @Override
    public void onReceive(Context mcontext, Intent intent) {
    	 // A null context falls back to the application context before anything else uses it.
    	 Context context = mcontext;
         if (context == null) {
             context = KGCommonApplication.getContext();
         }
        super.onReceive(context, intent);
        
        //播放模式变化且不是电台模式时，也发送更新命令
        if (("com.zaltatro.android.music.playmodechanged").equals(intent.getAction()) && !PlaybackServiceUtil.isPlayChannelMusic()) {
            Intent startService1 = new Intent("com.zaltatro.android.music.musicservicecommand");
            startService1.putExtra("command", "appwidgetupdate2");
            startService1.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            BroadcastHelper.sendBroadcast(startService1);
        }
         // Sent for every intent received, including the ones handled above.
         BroadcastHelper.sendBroadcast(new Intent("appwidgetupdate2"));
    }
    
    

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (DebugLog.isDebug)
            DebugLog.logDebug("test", "com.zaltatro.android.KugouAppWidgetProvider2 onupdate");
        // The manager comes from the context; the appWidgetManager parameter is not used.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        RemoteViews updateViews = new KGWidgetRemoteViews(context.getPackageName(),
                R.layout.dh);
        populateViews(context, updateViews);

        
        manager.updateAppWidget(appWidgetIds, updateViews);

        // Command broadcast with the widget ids. FLAG_RECEIVER_REGISTERED_ONLY restricts delivery
        // to receivers registered at runtime.
        Intent startService1 = new Intent("com.zaltatro.android.music.musicservicecommand");
        startService1.putExtra("command", "appwidgetupdate2");
        startService1.putExtra("appWidgetIds", appWidgetIds);
        startService1.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        BroadcastHelper.sendBroadcast(startService1);
    }

    /**
     * Each button gets a PendingIntent aimed at the command component. Each one carries
     * "from_widget2" and a distinct action, so the PendingIntents do not collapse into one. With
     * request code 0 and FLAG_UPDATE_CURRENT, an existing match has its extras replaced.
     */
    public void populateViews(Context sContext, RemoteViews updateViews) {
        Context context = HiCarContextHelper.resolveContext(sContext);
        
        ComponentName serviceName = CommandIntentAcceptor.getComponentName();
        
        Intent mIntent = new Intent("android.intent.action.MAIN");
        mIntent.putExtra("isWiget", true);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName mComponentName = new ComponentName(context,
                "com.zaltatro.android.app.splash.SplashActivity");
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        mIntent.setComponent(mComponentName);
        PendingIntent mCheckSubPendingIntent = PendingIntent.getActivity(context, 0,
                mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.dq, mCheckSubPendingIntent);
        // 播放、暂停

        Intent play_intent = new Intent("com.zaltatro.android.music.musicservicecommand.togglepause.from.widget");
        play_intent.setComponent(serviceName);
        play_intent.putExtra("from_widget2", true);
        PendingIntent play_pending = PendingIntentHelper.create(context, 0, play_intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // One retry with identical arguments when creation returns null. If it is still null, the
        // button stays unbound. The same pattern repeats for each button below.
        if (play_pending == null) {
            play_pending = PendingIntentHelper.create(context, 0, play_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (play_pending != null) {
            updateViews.setOnClickPendingIntent(R.id.e0, play_pending);
        }

        // 下一曲事件
        Intent next_intent = new Intent("com.zaltatro.android.music.musicservicecommand.next.from.widget");
        next_intent.setComponent(serviceName);
        next_intent.putExtra("from_widget2", true);
        PendingIntent next_pending = PendingIntentHelper.create(context, 0, next_intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (next_pending == null) {
            next_pending = PendingIntentHelper.create(context, 0, next_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Next and previous are bound only when kuqun is neither playing nor active; otherwise
        // these views get no click handler at all.
        if (next_pending != null && !PlaybackServiceUtil.isKuqunPlaying()
                && !KuqunManager.getInstance().isKuqunActive()) {
            updateViews.setOnClickPendingIntent(R.id.dw, next_pending);
        }

        // 上一曲事件
        Intent pre_intent = new Intent("com.zaltatro.android.music.musicservicecommand.previous.from.widget");
        pre_intent.setComponent(serviceName);
        pre_intent.putExtra("from_widget2", true);
        PendingIntent pre_pending = PendingIntentHelper.create(context, 0, pre_intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (pre_pending == null) {
            pre_pending = PendingIntentHelper.create(context, 0, pre_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (pre_pending != null && !PlaybackServiceUtil.isKuqunPlaying()
                && !KuqunManager.getInstance().isKuqunActive()) {
            updateViews.setOnClickPendingIntent(R.id.e_, pre_pending);
        }
        //switch_mode
        Intent mode_intent = new Intent("com.zaltatro.android.music.musicservicecommand.switch_playmode.from.widget");
        mode_intent.setComponent(serviceName);
        mode_intent.putExtra("from_widget2", true);
        PendingIntent mode_pending = PendingIntentHelper.create(context, 0, mode_intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (mode_pending == null) {
            mode_pending = PendingIntentHelper.create(context, 0, mode_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The play-mode button is bound regardless of kuqun state, though the kuqun block at the
        // end hides it.
        if (mode_pending != null) {
            updateViews.setOnClickPendingIntent(R.id.dy, mode_pending);
        }
      //switch_minilyric
        Intent minilyric_intent = new Intent("com.zaltatro.android.music.musicservicecommand.switch_minilyric");
        minilyric_intent.setComponent(serviceName);
        minilyric_intent.putExtra("from_widget2", true);
        PendingIntent minilyric_pending = PendingIntentHelper.create(context, 0, minilyric_intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (minilyric_pending == null) {
            minilyric_pending = PendingIntentHelper.create(context, 0, minilyric_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The value 4 is View.INVISIBLE, which hides the lyric toggle while keeping its space.
        // Both branches bind the same handler, so only visibility depends on the channel config.
        if (minilyric_pending != null) {
			//根据渠道决定是否隐藏歌词开关
			if(DisplayUtils.getChannelConfig().isNoShowLockScreenByChannel()){
				updateViews.setViewVisibility(R.id.du, 4);
				updateViews.setOnClickPendingIntent(R.id.du, minilyric_pending);
			}else{
				updateViews.setOnClickPendingIntent(R.id.du, minilyric_pending);
			}
        }

        // Channel mode applies only when channel view is not disabled. Example: channel playing
        // and not disabled hides dy and shows dp; channel playing but disabled takes the else
        // branch and shows dy.
        if (PlaybackServiceUtil.isPlayChannelMusic() && !PlaybackServiceUtil.isChannelViewDisabled()) {
            updateViews.setViewVisibility(R.id.dy, View.GONE);
            updateViews.setViewVisibility(R.id.dp, View.VISIBLE);
            Channel currentChannel=PlaybackServiceUtil.getCurrentPlayChannel();
            if (currentChannel!=null) {
            	String channelName="";//电台
                // The label starts empty, takes the channel name when it is non-empty, and is then
                // overridden by the fixed running-station label whenever the runner is running. A
                // named channel with the runner running therefore shows the fixed label.
                channelName=(!TextUtils.isEmpty(currentChannel.getChannelName()))?currentChannel.getChannelName():channelName;
                //跑步电台
                channelName=(PlaybackServiceUtil.isRunnerRunning())?"跑步电台":channelName;
                updateViews.setTextViewText(R.id.cr8,channelName);
			}else if (PlaybackServiceUtil.isRunnerRunning()) {
				updateViews.setTextViewText(R.id.cr8,"跑步电台");
			}
            
        } else {
            updateViews.setViewVisibility(R.id.dy, View.VISIBLE);
            updateViews.setViewVisibility(R.id.dp, View.GONE);
        }

        // Evaluated after the channel block, so it overrides it. Example: channel and kuqun both
        // active end with dr visible and both dy and dp gone.
        if (PlaybackServiceUtil.isKuqunPlaying() || KuqunManager.getInstance().isKuqunActive()) {
            updateViews.setViewVisibility(R.id.dr, View.VISIBLE);
            updateViews.setViewVisibility(R.id.dy, View.GONE);
            updateViews.setViewVisibility(R.id.dp, View.GONE);
        } else {
            updateViews.setViewVisibility(R.id.dr, View.GONE);
        }
    }
}
