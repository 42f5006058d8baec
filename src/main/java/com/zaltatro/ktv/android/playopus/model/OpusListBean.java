/*
 * Empty BaseEntity subclass with no fields or methods of its own.
 */
package com.zaltatro.ktv.android.playopus.model;

import com.zaltatro.ktv.android.common.event.BaseEntity;

public class OpusListBean extends BaseEntity{
}
