/*
 * Holds a single page that embeds DynamicCircleMainFragment and offers a search button. The
 * embedded fragment is added only once this page has both been shown to the user and has a view.
 * Both onViewCreated and setUserVisibleHint call loadMainFragment, because the visibility hint can
 * arrive before or after the view is created. The loaded flag makes sure the fragment is added
 * only once. The search button opens SearchDynamicCircleFragment with "square" as its source.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

@com.zaltatro.common.base.FragmentId(id=784412415)
public class DynamicCircleSetFragment extends com.zaltatro.android.common.delegate.DelegateFragment implements View.OnClickListener {
    /**
     * Set only by a true visibility hint and never cleared here, so a later false hint does not
     * undo it.
     */
    private boolean userVisible = false;
    /**
     * Set after the first commit and never reset in this class, so each instance adds the main
     * fragment at most once.
     */
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.s8, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment is the click listener, so clicks go through onClick, which records
        // tracking data before onSearchClick runs.
        this.findViewById(R.id.fvj).setOnClickListener(this);
        this.loadMainFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            this.userVisible = true;
            this.loadMainFragment();
        }

    }

    // adds the main fragment once, after the page is visible and its view exists
    private void loadMainFragment() {
        if(this.userVisible && this.getView() != null && !this.loaded) {
            // The child fragment receives a copy of this page's arguments, so whatever it adds
            // does not change them.
            this.getChildFragmentManager().beginTransaction().replace(R.id.fun, Fragment.instantiate(this.getContext(), com.zaltatro.android.musiccircle.fragment.DynamicCircleMainFragment.class.getName(), new Bundle(this.getArguments()))).commit();
            this.loaded = true;
        }

    }

    public void onSearchClick(View v) {
        if(v.getId() == R.id.fvj) {
            Bundle bundle = new Bundle();
            // The key is used exactly as spelled; the receiving page must read the same spelling.
            bundle.putString("soruce_to_search", "square");
            this.startFragment(SearchDynamicCircleFragment.class, bundle);
        }

    }

    @Override
    public boolean isMenuOpen() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable e) {
            ;
        }

        this.onSearchClick(v);
    }
}
