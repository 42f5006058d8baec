package com.zaltatro.android.app.minigame;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.zaltatro.android.app.minigame.reducer.ReducerRegistry;

/**
 * The game home's view model: its state, which starts empty, and the store that changes it.
 */
public class MiniGameViewModel extends ViewModel {

    private final MutableLiveData<GameHomeState> gameHomeState = new MutableLiveData<>();
    private final MiniGameController controller;

    public MiniGameViewModel() {
        gameHomeState.setValue(new GameHomeState());
        controller = new MiniGameController(gameHomeState, ReducerRegistry.buildReducers());
    }

    public LiveData<GameHomeState> getGameHomeState() {
        return gameHomeState;
    }

    public MiniGameController getMiniAppState() {
        return controller;
    }
}
