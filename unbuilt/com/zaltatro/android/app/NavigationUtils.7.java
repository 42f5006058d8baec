package com.zaltatro.android.app;

import android.os.Bundle;
import com.zaltatro.android.mymusic.localmusic.LocalAudiosMainFragment;
import com.zaltatro.android.netmusic.discovery.ui.DiscoveryNewSongOrderFragment;
import com.zaltatro.common.apm.reporting.ApmReporter;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.framework.statistics.source.SourcePathTracer;

public class NavigationUtils {

	
	public static void openNewSongOrderFragment(AbsFrameworkFragment frgment) {
        // Opens with no arguments bundle.
        frgment.startFragment(DiscoveryNewSongOrderFragment.class, null);
    }
	
	public static void startLocalAudiosFragment(AbsFrameworkFragment fragment, boolean fromMv, String fromMvTargetName, boolean isFullScreen) {
		ApmReporter.getInstance().record("41001");
		Bundle bundle=new Bundle();
		bundle.putInt("BUNDLE_KEY_SWITCH_TAB_INDEX", LocalAudiosMainFragment.DOWNLOAD_TAB_INDEX);//to local download
		bundle.putBoolean("from_mv_page", fromMv);
		bundle.putString("from_mv_page_target_toast", fromMvTargetName);
		bundle.putBoolean("is_full_screen", isFullScreen);
		// The title comes from the application context, not the calling fragment.
		bundle.putString("title_key", KGApplication.getContext().getString(com.zaltatro.android.remix.R.string.local_audios_title));
		bundle.putBoolean("kugou_scheme_page_auto_paly", false);
        bundle.putString("song_source", SourcePathTracer.LOCAL_MUSIC_SOURCE);
        fragment.startFragment(LocalAudiosMainFragment.class, bundle, true, true);
        // The local audios flag is cleared after every start request, whatever the arguments.
        PreferenceManager2.getInstance().setLocalAudiosFlag(false);
    }
	
	public static void showLocalAudiosForMv(AbsFrameworkFragment fragment, String fromMvTargetName) {
		// The MV entry always sets from_mv_page to true and isFullScreen to false; only the target
		// name varies.
		NavigationUtils.startLocalAudiosFragment(fragment, true, fromMvTargetName, false);
	}

	public static void startShareContactsFragment(AbsFrameworkFragment fragment, Bundle arguments) {

	}
}
