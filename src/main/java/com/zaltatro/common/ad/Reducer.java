package com.zaltatro.common.ad;

/**
 * Turns a state and an event into the next state; the state given is left as it is.
 */
public interface Reducer<E, S> {

    S reduce(E event, S state);
}
