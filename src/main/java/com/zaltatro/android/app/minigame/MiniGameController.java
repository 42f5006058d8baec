package com.zaltatro.android.app.minigame;

import android.arch.lifecycle.MutableLiveData;
import android.os.Looper;

import com.zaltatro.android.app.miniapp.event.MiniAppEvent;
import com.zaltatro.common.ad.Emitter;
import com.zaltatro.common.ad.Reducer;
import com.zaltatro.common.ad.source.DataSource;

/**
 * The game home's store: holds the current {@link GameHomeState} in its LiveData, turns each event
 * into the next state through the reducer and publishes it, and runs the loads whose results are
 * such events.
 */
public class MiniGameController {

    private final MutableLiveData<GameHomeState> state;
    private final Reducer<MiniAppEvent, GameHomeState> reducer;

    public MiniGameController(MutableLiveData<GameHomeState> state, Reducer<MiniAppEvent, GameHomeState> reducer) {
        this.state = state;
        this.reducer = reducer;
    }

    public GameHomeState getState() {
        return state.getValue();
    }

    /** Reduces the event into the next state; observers hear of it on the main thread. */
    public void dispatch(MiniAppEvent event) {
        GameHomeState current = state.getValue();
        GameHomeState next = reducer.reduce(event, current != null ? current : new GameHomeState());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            state.setValue(next);
        } else {
            state.postValue(next);
        }
    }

    /** Starts the load; each event it emits is dispatched. */
    public void execute(DataSource<MiniAppEvent, MiniAppEvent> source) {
        source.subscribe(new Emitter<MiniAppEvent, MiniAppEvent>() {
            @Override
            public void onNext(MiniAppEvent event) {
                dispatch(event);
            }

            @Override
            public void onCompleted() {
            }
        });
    }
}
