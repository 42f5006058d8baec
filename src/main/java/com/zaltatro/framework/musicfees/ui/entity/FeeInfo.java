/*
 * Contract for objects that expose an integer code and a text description.
 */
package com.zaltatro.framework.musicfees.ui.entity;

public interface FeeInfo {

    int getCode();

    String getDesc();

}
