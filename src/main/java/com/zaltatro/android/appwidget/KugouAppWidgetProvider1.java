/*
 * Home-screen widget provider for layout dg. Its populateViews method wires taps on the widget
 * body to the splash screen and taps on three buttons to play/pause and track-skip commands sent
 * to the command component. onUpdate builds a KGWidgetRemoteViews, lets populateViews fill it,
 * pushes it to the given widget ids, and broadcasts a command carrying those ids. Every received
 * intent also triggers a plain "appwidgetupdate1" broadcast.
 */
package com.zaltatro.android.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.hicar.HiCarContextHelper;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.framework.service.CommandIntentAcceptor;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class KugouAppWidgetProvider1 extends AppWidgetProvider
{
	/**
	 * Lazily created shared instance. The framework creates its own receiver objects for incoming
	 * broadcasts, so this object is not one of those.
	 */
	private static KugouAppWidgetProvider1 instance;
    /**
     * Names this provider by the app's package plus the class path under it.
     */
    static final ComponentName componentName = new ComponentName(KGApplication.getAppPackageName(),
            KGApplication.getAppPackageName() + ".appwidget.KugouAppWidgetProvider1");

	public synchronized static KugouAppWidgetProvider1 getInstance()
	{
		if (instance == null)
			instance = new KugouAppWidgetProvider1();
		return instance;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // super dispatches the standard widget actions to callbacks such as onUpdate. The
        // broadcast below then follows every intent, whatever its action.
        super.onReceive(context, intent);
		
    	BroadcastHelper.sendBroadcast(new Intent("appwidgetupdate1"));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
		// A manager is obtained from the context here rather than taken from the appWidgetManager
		// parameter.
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		RemoteViews updateViews = new KGWidgetRemoteViews(context.getPackageName(), R.layout.dg);
        populateViews(context, updateViews);

        manager.updateAppWidget(appWidgetIds, updateViews);

        // Command broadcast naming this widget kind and its ids. FLAG_RECEIVER_REGISTERED_ONLY
        // limits delivery to receivers registered at runtime.
        Intent startService1 = new Intent("com.zaltatro.android.music.musicservicecommand");
        startService1.putExtra("command", "appwidgetupdate1");
        startService1.putExtra("appWidgetIds", appWidgetIds);
        startService1.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        BroadcastHelper.sendBroadcast(startService1);
    }

    public void populateViews(final Context sContext, final RemoteViews updateViews)
    {
        // The intents below are built with the resolved context, not the one passed in.
        final Context context = HiCarContextHelper.resolveContext(sContext);
        final ComponentName serviceName = CommandIntentAcceptor.getComponentName();

        Intent mIntent = new Intent("android.intent.action.MAIN");
        mIntent.putExtra("isWiget", true);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName mComponentName = new ComponentName(context,
                "com.zaltatro.android.app.splash.SplashActivity");
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        mIntent.setComponent(mComponentName);
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused
        // with its extras replaced.
        PendingIntent mCheckSubPendingIntent = PendingIntent.getActivity(context, 0,
                mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.dg, mCheckSubPendingIntent);
        // 播放、暂停

        Intent play_intent = new Intent(
                "com.zaltatro.android.music.musicservicecommand.togglepause.from.widget");
        play_intent.setComponent(serviceName);
        play_intent.putExtra("from_widget1", true);
        PendingIntent play_pending = PendingIntentHelper.create(context, 0, play_intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // A null result gets one retry with identical arguments. If that is also null, the button
        // is left without a click handler.
        if (play_pending == null) {
            play_pending = PendingIntentHelper.create(context, 0, play_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (play_pending != null) {
            updateViews.setOnClickPendingIntent(R.id.dk, play_pending);
        }

        Intent pre_intent = new Intent("com.zaltatro.android.music.musicservicecommand.next.from.widget");
        pre_intent.setComponent(serviceName);
        pre_intent.putExtra("from_widget1", true);
        PendingIntent pre_pending = PendingIntentHelper.create(context, 0, pre_intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (pre_pending == null) {
            pre_pending = PendingIntentHelper.create(context, 0, pre_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Skip buttons are bound only when neither kuqun playback nor an active kuqun is reported.
        // Otherwise they get no handler in this fresh RemoteViews. The intent built here carries
        // the next-track action and is bound to view di.
        if (pre_pending != null && !PlaybackServiceUtil.isKuqunPlaying()
                && !KuqunManager.getInstance().isKuqunActive()) {
            updateViews.setOnClickPendingIntent(R.id.di, pre_pending);
        }

        Intent next_intent = new Intent("com.zaltatro.android.music.musicservicecommand.previous.from.widget");
        next_intent.setComponent(serviceName);
        next_intent.putExtra("from_widget1", true);
        PendingIntent next_pending = PendingIntentHelper.create(context, 0, next_intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (next_pending == null) {
            next_pending = PendingIntentHelper.create(context, 0, next_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The intent built here carries the previous-track action and is bound to view dl, under
        // the same kuqun condition.
        if (next_pending != null && !PlaybackServiceUtil.isKuqunPlaying()
                && !KuqunManager.getInstance().isKuqunActive()) {
            updateViews.setOnClickPendingIntent(R.id.dl, next_pending);
        }

    }

}
