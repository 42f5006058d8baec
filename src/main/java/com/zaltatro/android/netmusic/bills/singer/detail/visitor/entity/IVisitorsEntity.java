/*
 * Interface for visitor-list rows that can be parcelled and that report an item type number.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity;

import android.os.Parcelable;

public interface IVisitorsEntity extends Parcelable {

	int getItemType();
}
