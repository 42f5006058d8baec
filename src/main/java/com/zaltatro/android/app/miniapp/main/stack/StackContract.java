/*
 * Contract between the stack presenter and its page: the presenter is a ValueHolder of
 * StackViewCallbacks and calls these methods on the page it holds.
 */
package com.zaltatro.android.app.miniapp.main.stack;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.additionalui.AdditionalUiController;

public interface StackContract {

    abstract class StackTaskHolder extends ValueHolder<StackViewCallbacks> {

    }

    interface StackViewCallbacks {

        void onStackOpen(Bundle bundle);

        void onStackDismissed();

        void onStackShown();

        void onStackClose(Bundle bundle);

        void forwardBroadcast(Context context, Intent intent);

        void setPlaybarVisible(boolean visible);

        /**
         * The presenter's bundle carries start_location_key_y plus any caller extras.
         */
        void showPlaybar(boolean isFirst, boolean animate, Bundle bundle);

        void attachAdditionalUi(AdditionalUiController controller);

        boolean canAttachAdditionalUi();

        /** The additional UI attached to the page was taken off it. */
        default void onAdditionalUiDetached() {
        }

    }

}
