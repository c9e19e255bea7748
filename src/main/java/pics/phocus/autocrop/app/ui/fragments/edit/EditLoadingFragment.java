/*
 * Shows the progress of an edit in a HorizontalProgressBar and lets the user cancel it. onAttach
 * obtains the EditViewModel, using the result of ma() as owner. b hooks a CancelClickListener to
 * the bar and a ProgressObserver to the view model's progress LiveData. The static editViewModelOf
 * and navigateAway expose the view model and a navigation step to code that holds only the
 * fragment.
 */
package pics.phocus.autocrop.app.ui.fragments.edit;

import a.a.a.a.c_2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import b.l.a.h_2;
import b.x.O;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import pics.phocus.autocrop.app.ui.views.HorizontalProgressBar;
import pics.phocus.autocrop.free.R;

import shared.module.core.ViewIds;
import shared.module.core.presentation.analytics.AnalyticsManager;
import shared.module.core.presentation.analytics.AnalyticsManagerImpl;
import shared.module.core.presentation.ui.fragments.base.BaseFragment;
import shared.module.core.presentation.ui.fragments.edit.CancelClickListener;
import shared.module.core.presentation.ui.fragments.edit.ProgressObserver;
import shared.module.core.viewmodels.EditViewModel;

public final class EditLoadingFragment extends BaseFragment {

    /**
     * Set in onAttach; b and editViewModelOf both end in a throw if it is still null.
     */
    public EditViewModel editViewModel;
    public ViewModelProvider.Factory editViewModelFactory;

    public AnalyticsManager analyticsManager;

    /** Tracks the Fragment as a screen. */
    @Override
    public void X() {
        E = true;
        // Cast to AnalyticsManagerImpl before tracking, so the injected manager must be of that
        // class.
        AnalyticsManager analyticsManager = this.analyticsManager;
        if (analyticsManager == null) {
            Intrinsics.b("analyticsManager");
            throw null;
        }
        ((AnalyticsManagerImpl) analyticsManager).trackScreen(this);
    }

    @Override
    public void onAttach(Context context) {
        if (context == null) {
            Intrinsics.a("context");
            throw null;
        }
        O.a(this);
        h_2 host = ma();
        // The factory is read after O.a(this), so it must be set by then.
        ViewModelProvider.Factory factory = editViewModelFactory;
        if (factory == null) {
            Intrinsics.b("editViewModelFactory");
            throw null;
        }

        // The owner is the result of ma() rather than this fragment, the same choice
        // BackgroundListFragment makes.
        ViewModel vm = c_2.a(host, factory)
                .get(EditViewModel.class);
        Intrinsics.a(vm, "ViewModelProviders.of(re\u2026ditViewModel::class.java]");
        editViewModel = (EditViewModel) vm;
        // super.onAttach is called only after editViewModel has been assigned.
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            Intrinsics.a("inflater");
            throw null;
        }
        // Inflated without attaching; the caller adds the view to the container.
        return inflater.inflate(R.layout.fragment_edit_loading, container, false);
    }

    @Override
    public void b(Bundle savedInstanceState) {
        E = true;
        ((HorizontalProgressBar)_$_findCachedViewById(ViewIds.progress_layout)).setOnClickCancelListener(new CancelClickListener(this));

        EditViewModel viewModel = editViewModel;
        if (viewModel == null) {
            Intrinsics.b("editViewModel");
            throw null;
        }
        LiveData liveData = viewModel.getProgress();
        // Removing this fragment's earlier observers first keeps repeated calls to b from stacking
        // several ProgressObservers.
        liveData.removeObservers(this);
        liveData.observe(this, new ProgressObserver(this));
    }

    /**
     * Static accessor for the view model; an unset field ends in a throw instead of returning
     * null.
     */
    public static final EditViewModel editViewModelOf(EditLoadingFragment $this) {
        EditViewModel viewModel = $this.editViewModel;
        if (viewModel == null) {
            Intrinsics.b("editViewModel");
            throw null;
        }
        return viewModel;
    }

    public static final void navigateAway(EditLoadingFragment $this) {
        // Gets a controller from c_2.a for the edit_top_nav_host_fragment id, starting from the
        // result of ja(). It then navigates to empty_fragment with no Bundle and null as the third
        // argument.
        c_2.a($this.ja(), R.id.edit_top_nav_host_fragment)
                .navigate(R.id.empty_fragment, (Bundle)null, null);
    }

    @Override
    public void U() {
        super.U();
        clearFindViewByIdCache();
    }

    public HashMap viewCache;

    /**
     * Uses the same cached lookup as the other edit fragments: a miss searches the view from G(),
     * a null root returns null uncached, and null results are stored but searched again next time.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            View root = this.G();
            if (root == null) {
                return (View)null;
            }

            view = root.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    public void clearFindViewByIdCache() {
        // The cache is created only on the first lookup, so it can still be null here.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }
}
