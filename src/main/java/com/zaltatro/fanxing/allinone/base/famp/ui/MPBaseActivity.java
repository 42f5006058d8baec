package com.zaltatro.fanxing.allinone.base.famp.ui;

import com.zaltatro.fanxing.allinone.provider.component.FAActivityProvider;

/**
 * The base of the mini program's own pop-up screens (container, auth and dialog pages): the live
 * module's screen base, FAActivityProvider, under the name these screens use.
 */
public class MPBaseActivity extends FAActivityProvider {
}
