package com.zaltatro.common.base;

import android.support.v4.app.FragmentActivity;

/**
 * The skinned layer of the app's activities: every activity of the app (through AbsBaseActivity)
 * is one, so the song and ringtone adapters can take the activity that hosts their page.
 */
public class AbsSkinActivity extends FragmentActivity {
}
