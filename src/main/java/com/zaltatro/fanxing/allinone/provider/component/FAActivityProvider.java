package com.zaltatro.fanxing.allinone.provider.component;

import android.app.Activity;

/**
 * The base activity of the live module's own screens (the mini program's pop-up pages among
 * them): a plain activity that they build their window on.
 */
public class FAActivityProvider extends Activity {
}
