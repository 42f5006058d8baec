/*
 * Number-entry screen for joining a party. A keypad fills the code view, and once the code view
 * reports a full code, the activity closes and opens MultiRoomGuestFragment with that number in
 * its arguments. The keypad listeners and the completion listener are wired in onCreate right
 * after the layout is set, before the title delegate is configured.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zaltatro.android.app.eq.widget.NumberCodeView;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;

@FragmentId(id = 133718213)
public class MultiRoomJoinActivity extends KGSwipeBackActivity implements NumberCodeView.CompletedListener{

    private NumberCodeView numberCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct9);

        numberCodeView = (NumberCodeView) findViewById(R.id.mt_);

        // The last row holds 0 and delete; the rows above hold 1-9.
        TableLayout numberCodePad = (TableLayout) findViewById(R.id.b0k);
        // Same keypad wiring as the guest page: in the last row, column 1 types 0 and column 2
        // deletes; other rows give row*3+column+1, so row 2 column 0 types 7.
        int rowCount = numberCodePad.getChildCount();
        for (int i = 0; i < rowCount; i++) {
            TableRow row = (TableRow) numberCodePad.getChildAt(i);
            int columnCount = row.getChildCount();
            if (i == (rowCount - 1)) {
                row.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                    public void handleViewClick(View view) {
                        numberCodeView.inputDigit(0);
                    }

                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable e) {}
                        handleViewClick(view);
                    }
                });
                row.getChildAt(2).setOnClickListener(new View.OnClickListener() {
                    public void handleViewClick(View view) {
                        numberCodeView.deleteDigit();
                    }

                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable e) {}
                        handleViewClick(view);
                    }
                });
            } else {
                for (int j = 0; j < columnCount; j++) {
                    // Finals capture each button's own row and column.
                    final int row1 = i;
                    final int column = j;
                    row.getChildAt(j).setOnClickListener(new View.OnClickListener() {
                        public void handleViewClick(View view) {
                            int digit = row1 * 3 + column + 1;
                            numberCodeView.inputDigit(digit);
                        }

                        @Override
                        public void onClick(View view) {
                            try {
                                DataCollector.getInstance().trackClick(view);
                            } catch (Throwable e) {}
                            handleViewClick(view);
                        }
                    });
                }
            }
        }

        // A full code comes back through onCodeCompleted below.
        numberCodeView.setCompletedListener(this);

        enableTitleDelegate();

        initDelegates();
        getTitleDelegate().setBackVisible(false);
        getTitleDelegate().setRightVisible(false);
        getTitleDelegate().setTitle((CharSequence) "加入派对");
        getTitleDelegate().setBackgroundColor(getResources().getColor(R.color.a44));
    }

    @Override
    public void onCodeCompleted(String number) {
        // The activity finishes first, then starts the guest fragment with the number stored under
        // arg_viper_party_number, so this screen closes as the party page opens.
        finish();
        Bundle bundle = new Bundle();
        bundle.putString("arg_viper_party_number", number);
        FragmentLauncher.startFragment(MultiRoomGuestFragment.class, bundle);
    }
}
