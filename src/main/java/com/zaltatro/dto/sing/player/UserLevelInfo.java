package com.zaltatro.dto.sing.player;

/**
 * The singer's level as the level service answers it (UserLevelProtocol parses it from the reply's
 * data): upLevel is 1 when the user has just gone up a level.
 */
public class UserLevelInfo {
    public int upLevel;
}
