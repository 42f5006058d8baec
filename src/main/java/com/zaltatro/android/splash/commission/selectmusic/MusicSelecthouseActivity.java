/*
 * Hosts the song warehouse fragment and, after a retry, a search fragment in the same container.
 * onCreate sets up an immersive status bar and the close button, and picks up fragments the
 * manager restored after recreation. It then installs the warehouse's retry callback and adds the
 * warehouse only on first creation. Back and close both go through navigateBack, which returns
 * from search to the warehouse or finishes the activity. A result with request code 0 that carries
 * a "music" song is passed back to this activity's own caller.
 */
package com.zaltatro.android.splash.commission.selectmusic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.framework.share.entity.ShareSong;

@FragmentId(id = 384330483)
public class MusicSelecthouseActivity extends AbsBaseActivity {

    /**
     * Created eagerly, but replaced in onCreate by the instances the fragment manager restores.
     * This keeps the retry callback and navigateBack working on the fragments the manager actually
     * holds.
     */
    private CommissionWarehouseFragment warehouseFragment = new CommissionWarehouseFragment();
    private CommissionSearchFragment searchFragment = new CommissionSearchFragment();
    private View closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ih);
        DisplayUtils.applyImmersiveStatusBar(findViewById(R.id.ejf), this, true);
        adjustStatusBarHeight();

        closeButton = findViewById(R.id.g3);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                navigateBack();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        if (savedInstanceState != null) {
            for (Object f : getSupportFragmentManager().getFragments()) {
                if (f instanceof CommissionWarehouseFragment) {
                    warehouseFragment = (CommissionWarehouseFragment) f;
                } else if (f instanceof CommissionSearchFragment) {
                    searchFragment = (CommissionSearchFragment) f;
                }
            }
        }
        // The search fragment is added on the back stack, and the warehouse is hidden in a
        // separate transaction. navigateBack undoes both steps.
        warehouseFragment.setRetryCallback(new Runnable() {
            public void run() {
                getSupportFragmentManager().beginTransaction()
                    .add(com.zaltatro.common.R.id.fragment_container, searchFragment, "")
                    .addToBackStack("")
                    .commit();
                getSupportFragmentManager().beginTransaction()
                        .hide(warehouseFragment)
                        .commit();
            }
        });

        // After recreation the manager has already restored the warehouse, so adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(com.zaltatro.common.R.id.fragment_container, warehouseFragment, "")
                    .commit();
        }
    }

    private void adjustStatusBarHeight() {
        View statusBar = findViewById(R.id.ejf);
        // Sizes the placeholder view to the system status bar height so the content starts below
        // it.
        statusBar.getLayoutParams().height = DisplayUtils.getStatusBarHeight();
        statusBar.requestLayout();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    private void navigateBack() {
        // The search fragment is added only after a retry. Popping the back stack removes it, and
        // the warehouse hidden by the retry is shown again.
        if (searchFragment.isAdded()) {
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().beginTransaction()
                    .show(warehouseFragment)
                    .commit();
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the song only for request code 0 with RESULT_OK and a non-null "music" extra.
        // Any other result is ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            ShareSong selectedSong = (ShareSong) data.getParcelableExtra("music");
            if (selectedSong != null) {
                Intent result = new Intent();

                result.putExtra("music", selectedSong);
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            }
        }
    }

    /**
     * The caller gets the selection in its onActivityResult under the given request code. The
     * extras are the ones the warehouse fragment sets under its "bundle_key_select_" keys.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MusicSelecthouseActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The translucent navigation flag is added only when the compat helper reports a
        // translucent bar and a window exists.
        if (NavigationBarCompat.isTranslucentNavigationBar()) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }
}
