package com.zaltatro.framework.musicfees.prompt;

/**
 * Posted on the default EventBus when FeeSongPromptManager has a new prompt about fee songs in the
 * download list; the prompt itself is read from FeeSongPromptManager.getPromptInfo().
 */
public class FeeSongPromptEvent {
}
