/*
 * Declares an empty public class with no members.
 */
package com.zaltatro.android.reserved;

public class StoreReserved {

}
