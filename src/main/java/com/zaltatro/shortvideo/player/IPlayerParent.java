package com.zaltatro.shortvideo.player;

/** A list row that holds a short-video player: the list asks it for the player to play in. */
public interface IPlayerParent {
    MaterialPlayerView getPlayerView();
}
