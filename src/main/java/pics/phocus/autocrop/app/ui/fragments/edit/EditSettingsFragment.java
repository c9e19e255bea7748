/*
 * Holds the editing tools: eraser, clear and undo buttons plus a brush size slider. onAttach
 * builds an EditSettingsViewModel with this fragment as owner. b gives each button a
 * ToolClickListener that differs by index, tints the slider and sends slider moves to a
 * BrushSizeChangeListener. It also observes the view model's brush size and tool LiveData. The
 * static editSettingsViewModelOf hands the view model to code that holds only the fragment.
 */
package pics.phocus.autocrop.app.ui.fragments.edit;

import a.a.a.a.c_2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import b.l.a.h_2;
import b.x.O;

import callbacks.ToolClickListener;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import pics.phocus.autocrop.free.R;

import shared.module.core.ViewIds;
import shared.module.core.presentation.analytics.AnalyticsManager;
import shared.module.core.presentation.analytics.AnalyticsManagerImpl;
import shared.module.core.presentation.ui.fragments.base.BaseFragment;
import shared.module.core.presentation.ui.fragments.edit.BrushSizeChangeListener;
import shared.module.core.presentation.ui.fragments.edit.BrushSizeObserver;
import shared.module.core.presentation.ui.fragments.edit.EditModeObserver;
import shared.module.core.viewmodels.EditSettingsViewModel;

public final class EditSettingsFragment extends BaseFragment implements HasSupportFragmentInjector {

    /**
     * Assigned in onAttach; b and editSettingsViewModelOf both end in a throw if it is still null.
     */
    public EditSettingsViewModel editSettingsViewModel;
    public ViewModelProvider.Factory editSettingsViewModelFactory;

    /**
     * Returned by supportFragmentInjector so that dagger.android can inject child fragments.
     */
    public DispatchingAndroidInjector<h_2> fragmentInjector;

    public AnalyticsManager analyticsManager;

    /** Tracks the Fragment as a screen. */
    @Override
    public void X() {
        E = true;
        // Cast to AnalyticsManagerImpl before tracking, so the injected manager must be that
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
        // Read after O.a(this), so the factory has to be set by then.
        ViewModelProvider.Factory factory = editSettingsViewModelFactory;
        if (factory == null) {
            Intrinsics.b("editSettingsViewModelFactory");
            throw null;
        }
        // The owner is this fragment, not the result of ma() as in BackgroundListFragment and
        // EditLoadingFragment.
        ViewModel vm = c_2.a(this, factory)
                .get(EditSettingsViewModel.class);
        Intrinsics.a(vm, "ViewModelProviders.of(th\u2026ngsViewModel::class.java]");
        editSettingsViewModel = (EditSettingsViewModel)vm;
        super.onAttach(context);
    }

    @Override
    public void b(Bundle savedInstanceState) {
        E = true;

        AppCompatImageButton eraserButton = (AppCompatImageButton) _$_findCachedViewById(ViewIds.button_eraser);
        // One ToolClickListener class serves all three buttons; the first argument differs per
        // button: 0 for eraser, 1 for clear and 2 for undo.
        eraserButton.setOnClickListener(new ToolClickListener(0, this));

        AppCompatImageButton clearButton = (AppCompatImageButton) _$_findCachedViewById(ViewIds.button_clear);
        clearButton.setOnClickListener(new ToolClickListener(1, this));

        AppCompatImageButton undoButton = (AppCompatImageButton) _$_findCachedViewById(ViewIds.button_undo);
        undoButton.setOnClickListener(new ToolClickListener(2, this));


        // The same seek bar is fetched three times in b; after the first lookup, the cache returns
        // the stored view.
        AppCompatSeekBar seekBar = (AppCompatSeekBar) _$_findCachedViewById(ViewIds.seekbar_brush_size);
        Intrinsics.a(seekBar, "seekbar_brush_size");
        Drawable seekBarProgress = seekBar.getProgressDrawable();
        Context context = ka();
        Intrinsics.a(context, "requireContext()");
        // SRC_IN keeps the drawable's shape and alpha but replaces its colours with
        // colorTextOnSecondary, so the track, and below it the thumb, take that single colour.
        seekBarProgress.setColorFilter(context.getResources().getColor(R.color.colorTextOnSecondary), PorterDuff.Mode.SRC_IN);

        AppCompatSeekBar brushSizeSeekBar = (AppCompatSeekBar) _$_findCachedViewById(ViewIds.seekbar_brush_size);
        Intrinsics.a(brushSizeSeekBar, "seekbar_brush_size");
        Drawable seekBarThumb = brushSizeSeekBar.getThumb();
        context = ka();
        Intrinsics.a(context, "requireContext()");
        seekBarThumb.setColorFilter(context.getResources().getColor(R.color.colorTextOnSecondary), PorterDuff.Mode.SRC_IN);

        ((AppCompatSeekBar)_$_findCachedViewById(ViewIds.seekbar_brush_size)).setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)(new BrushSizeChangeListener(this)));


        EditSettingsViewModel viewModel = editSettingsViewModel;
        if (viewModel == null) {
            Intrinsics.b("editSettingsViewModel");
            throw null;
        }
        LiveData liveData = viewModel.getBrushSize();
        // Earlier observers owned by this fragment are removed before each observe, so a repeated
        // b leaves one BrushSizeObserver on the brush size and one EditModeObserver on the tool.
        liveData.removeObservers(this);
        liveData.observe(this, new BrushSizeObserver(this));


        viewModel = editSettingsViewModel;
        if (viewModel == null) {
            Intrinsics.b("editSettingsViewModel");
            throw null;
        }
        liveData = viewModel.getTool();
        liveData.removeObservers(this);
        liveData.observe(this, new EditModeObserver(this));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            Intrinsics.a("inflater");
            throw null;
        }

        // Inflated unattached; attachToRoot is false.
        return inflater.inflate(R.layout.fragment_edit_settings, container, false);
    }

    /**
     * Static accessor for the view model; an unset field ends in a throw instead of returning
     * null.
     */
    public static final EditSettingsViewModel editSettingsViewModelOf(EditSettingsFragment $this) {
        EditSettingsViewModel viewModel = $this.editSettingsViewModel;
        if (viewModel == null) {
            Intrinsics.b("editSettingsViewModel");
            throw null;
        }
        return viewModel;
    }

    @Override
    public void U() {
        super.U();
        // Dropping cached views makes later lookups search the current view again.
        clearFindViewByIdCache();
    }

    public HashMap viewCache;

    /**
     * Returns a cached view or searches the view from G() on a miss. A null root gives null
     * uncached, and a null result is cached but searched again on the next call.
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
            viewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    public AndroidInjector<h_2> supportFragmentInjector() {
        DispatchingAndroidInjector<h_2> injector = this.fragmentInjector;
        if (injector == null) {
            Intrinsics.b("fragmentInjector");
            throw null;
        }

        return injector;
    }

    @Override
    public void clearFindViewByIdCache() {
        // The map exists only after a first lookup, hence the null check.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }
}
