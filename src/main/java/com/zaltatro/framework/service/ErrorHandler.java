package com.zaltatro.framework.service;

/** Handles a play error that PlayerManager hands on (codes 18, 21 and 120). */
public interface ErrorHandler {
    void handleError(int whichPlayer, int errorCode);
}
