package com.zaltatro.ktv.android.common.event;

import java.io.Serializable;

/** The base of the sing module's plain models (what events and screens hand each other); it has no members of its own. */
public class BaseEntity implements Serializable {
}
