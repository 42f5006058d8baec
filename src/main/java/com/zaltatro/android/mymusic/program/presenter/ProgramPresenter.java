/*
 * Backs the favourite-programs view. It loads the local program list, counts the current user's
 * followed programs, and uploads edited program lists, each on the IO thread with the result
 * delivered on the main thread. Every chain goes through the view's lifecycle transformer, so it
 * is cut off at DESTROY_VIEW. attachView must come first, because every chain calls view. A save
 * also posts a ProgramEvent on the default EventBus so other listeners can update their lists.
 */
package com.zaltatro.android.mymusic.program.presenter;

import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.android.mymusic.program.presenter.contract.ProgramFavContract;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.event.ProgramEvent;
import com.zaltatro.android.mymusic.program.sync.ProgramFollowSyncMgr;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ProgramPresenter implements ProgramFavContract.FavPresenter {

    private ProgramFavContract.FavView view;

    @Override
    public void attachView(ProgramFavContract.FavView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    /**
     * Does nothing. The chains are ended by the lifecycle binding, not here.
     */
    @Override
    public void detachView() {

    }

    @Override
    public void loadPrograms() {
        // Unlike the list presenter, this keeps no subscription and no copy of the list. It relies
        // on the DESTROY_VIEW binding to stop delivery.
        Observable.create(new Observable.OnSubscribe<List<LocalProgram>>(){

            @Override
            public void call(Subscriber<? super List<LocalProgram>> subscriber){
                List<LocalProgram> list = ProgramFollowSyncMgr.getInstance().getLocalPrograms();
                view.waitForFragmentFirstStart();
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).compose(view.<List<LocalProgram>>lifecycle()
                .<List<LocalProgram>>bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<LocalProgram>>(){

            @Override
            public void call(List<LocalProgram> list){
                onSuccess(list);
            }


            public void onSuccess(List<LocalProgram> list){
                view.showPrograms(list);
            }
        }, new Action1<Throwable>(){

            @Override
            public void call(Throwable throwable){
                onError(throwable);
            }


            public void onError(Throwable throwable){
                // An error is shown as a null list, so the view must handle null.
                view.showPrograms(null);
                DebugLog.e(throwable);
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void loadPlayCount() {
        // Observable.just emits a single placeholder only to start the chain, and the count is
        // worked out inside map on the IO thread.
        Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1(){

            @Override
            public Object call(Object object){
                return toCount(object);
            }

            public Integer toCount(Object obj){
                // When no valid user is present, the database is not queried and the count is 0.
                return (UserPrefs.hasValidUser()) ?
                        ProgramFollowDb.countFollowed(UserPrefs.getValidUserId())
                        : 0;
            }
        }).compose(view.<Integer>lifecycle()
                .<Integer>bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>(){

                    @Override
                    public void call(Integer t){
                        onSuccess(t);
                    }


                    public void onSuccess(Integer count){
                        view.showCount(count);
                    }
                }, new Action1<Throwable>(){

                    @Override
                    public void call(Throwable throwable){
                        onError(throwable);
                    }


                    public void onError(Throwable throwable){
                        view.showCount(0);
                    }
                });
    }

    @Override
    public void saveLocalPrograms(final List<LocalProgram> programs) {
        // Although map is written before subscribeOn, the upload still runs on the IO thread,
        // because subscribeOn sets the thread for the whole upstream chain.
        Observable.just((Object) programs).map(new Func1<Object, Boolean>() {

            @Override
            public Boolean call(Object object){
                return save((List<LocalProgram>) object);
            }


            public Boolean save(List<LocalProgram> list){
                return ProgramFollowSyncMgr.getInstance().uploadPrograms(list);
            }
        }).subscribeOn(Schedulers.io()).compose(view.<Boolean>lifecycle()
                .<Boolean>bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        onSuccess(aBoolean);
                    }

                    public void onSuccess(Boolean success) {
                        // Posted even when the upload returns false. The event carries isAdd false
                        // and type 3, and a listener such as ProgramListPresenter.onProgramEvent
                        // treats isAdd false as a removal of these programs.
                        EventBus.getDefault().post(new ProgramEvent(false, success,
                                programs).setType(3));
                        view.onSaved(success,programs);
                    }
                }, new Action1<Throwable>(){

                    @Override
                    public void call(Throwable throwable){
                        onError(throwable);
                    }


                    public void onError(Throwable throwable){
                        // On an exception no event is posted, and the view is just told the save
                        // failed.
                        view.onSaved(false,programs);
                    }
                });
    }

    @Override
    public void setProgramTipHidden(boolean hide) {
        // The argument is inverted: hiding the tip turns the sync update off.
        ProgramFollowSyncMgr.getInstance().syncUpdate(!hide);
    }
}
