/*
 * Empty marker event with no fields, where its type is the signal.
 */
package com.zaltatro.android.userCenter.newest.event;

public class EmptyEventP {

}
