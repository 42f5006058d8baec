/*
 * Declares no state or behavior; an instance carries only its type.
 */
package com.zaltatro.android.app.minigame.home.tab.gamelist.event;

public class EmptyGameListItem {
}
