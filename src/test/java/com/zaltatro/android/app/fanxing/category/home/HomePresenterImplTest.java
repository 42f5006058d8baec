package com.zaltatro.android.app.fanxing.category.home;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** A live room list keeps its rooms' PK states and songs current while the user sees it. */
@RunWith(RobolectricTestRunner.class)
public class HomePresenterImplTest {

    @Test
    public void aShownListAsksForItsRoomsStates() {
        final AtomicInteger asked = new AtomicInteger();
        final PkStateHelper.RoomIdProvider rooms = new PkStateHelper.RoomIdProvider() {
            @Override
            public List<Integer> getRoomIds() {
                asked.incrementAndGet();
                return new ArrayList<>();
            }
        };
        // the list page, as far as the presenter asks it
        HomeContract.HomeView view = (HomeContract.HomeView) Proxy.newProxyInstance(
                HomeContract.HomeView.class.getClassLoader(), new Class<?>[]{HomeContract.HomeView.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getLoadCallback")) {
                        return rooms;
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return false;
                    }
                    if (type == int.class) {
                        return 0;
                    }
                    if (type == long.class) {
                        return 0L;
                    }
                    return null;
                });
        HomePresenterImpl presenter = new HomePresenterImpl();
        presenter.attachView(view);

        // the page comes into sight, as HomeListFragment tells its presenter
        presenter.setVisibleToUser(true);
        presenter.setSongEnabled(true);
        presenter.setPkEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("the shown list asked for none of its rooms", asked.get() > 0);
    }
}
