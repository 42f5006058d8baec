/*
 * Has no fields or methods; an instance conveys only its class.
 */
package com.zaltatro.android.app.minigame.home.tab.gamelist.event;

public class EmptyGameListModel {
}
