package com.zaltatro.android.albumsquare.square.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.remix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The publish page's action sheet for a photo: the chosen option stands out in its colour. */
@RunWith(RobolectricTestRunner.class)
public class OptionListDialogTest {

    /** A row that the list hands back for another option takes that option's colour. */
    @Test
    public void aRecycledRowTakesTheColourOfItsNewOption() throws Exception {
        MediaActivity main = AppLaunch.start();
        // as the publish page builds it for a photo
        OptionListDialog sheet = new OptionListDialog(main);
        sheet.setSelectedOption(0, Color.RED);
        sheet.setOptions(new String[]{"编辑", "删除"});
        ListAdapter rows = sheet.listView.getAdapter();

        View first = rows.getView(0, null, sheet.listView);
        View second = rows.getView(1, first, sheet.listView);
        assertEquals(Color.BLACK, ((TextView) second.findViewById(R.id.ym)).getCurrentTextColor());
        View firstAgain = rows.getView(0, second, sheet.listView);
        assertEquals(Color.RED, ((TextView) firstAgain.findViewById(R.id.ym)).getCurrentTextColor());
    }
}
