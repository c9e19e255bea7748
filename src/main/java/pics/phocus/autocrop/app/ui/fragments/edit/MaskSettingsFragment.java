/*
 * Lets the user tune the mask with two sliders, size offset and blur radius. onAttach builds a
 * MaskSettingsViewModel with this fragment as owner. b passes each slider to bindSeekBar together
 * with a MaskSliderCallback, then observes the view model's size offset and blur radius LiveData
 * with MaskValueObservers. On both sides, index 0 goes with size offset and index 1 with blur
 * radius. bindSeekBar tints a slider and wraps the callback in a SliderChangeListener.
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

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import b.l.a.h_2;
import b.x.O;

import callbacks.MaskSliderCallback;
import callbacks.MaskValueObserver;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import pics.phocus.autocrop.free.R;

import shared.module.core.ViewIds;
import shared.module.core.presentation.analytics.AnalyticsManager;
import shared.module.core.presentation.analytics.AnalyticsManagerImpl;
import shared.module.core.presentation.ui.fragments.base.BaseFragment;
import shared.module.core.presentation.ui.fragments.edit.SliderChangeListener;
import shared.module.core.viewmodels.MaskSettingsViewModel;

public final class MaskSettingsFragment extends BaseFragment implements HasSupportFragmentInjector {

    /**
     * Assigned in onAttach; b and maskSettingsViewModelOf both end in a throw if it is still null.
     */
    public MaskSettingsViewModel maskSettingsViewModel;
    public ViewModelProvider.Factory maskSettingsViewModelFactory;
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
        // Read after O.a(this), so the factory must be set by then.
        ViewModelProvider.Factory factory = maskSettingsViewModelFactory;
        if (factory == null) {
            Intrinsics.b("maskSettingsViewModelFactory");
            throw null;
        }
        // The owner is this fragment, not the result of ma() as in BackgroundListFragment.
        ViewModel vm = c_2.a(this, factory)
                .get(MaskSettingsViewModel.class);
        Intrinsics.a(vm, "ViewModelProviders.of(th\u2026ngsViewModel::class.java]");
        maskSettingsViewModel = (MaskSettingsViewModel)vm;
        super.onAttach(context);
    }

    @Override
    public void b(Bundle savedInstanceState) {
        E = true;

        AppCompatSeekBar sizeOffsetSeekBar = (AppCompatSeekBar) _$_findCachedViewById(ViewIds.seekbar_size_offset);
        Intrinsics.a(sizeOffsetSeekBar, "seekbar_size_offset");
        // MaskSliderCallback 0 is bound to the size offset slider and 1 to the blur radius slider;
        // the observers below use the same indices.
        Function1 callback = (Function1)(new MaskSliderCallback(0, this));
        // bindSeekBar both tints the slider and installs the callback, so each slider needs only
        // this one call.
        bindSeekBar(sizeOffsetSeekBar, callback);
        AppCompatSeekBar blurRadiusSeekBar = (AppCompatSeekBar) _$_findCachedViewById(ViewIds.seekbar_blur_radius);
        Intrinsics.a(blurRadiusSeekBar, "seekbar_blur_radius");
        callback = (Function1)(new MaskSliderCallback(1, this));
        bindSeekBar(blurRadiusSeekBar, callback);


        MaskSettingsViewModel viewModel = maskSettingsViewModel;
        if (viewModel == null) {
            Intrinsics.b("maskSettingsViewModel");
            throw null;
        }
        LiveData liveData = viewModel.getSizeOffset();
        MaskValueObserver observer = new MaskValueObserver(0, this);
        // Removing this fragment's earlier observers first means a repeated b leaves one
        // MaskValueObserver per LiveData.
        liveData.removeObservers(this);
        liveData.observe(this, observer);


        viewModel = maskSettingsViewModel;
        if (viewModel == null) {
            Intrinsics.b("maskSettingsViewModel");
            throw null;
        }
        liveData = viewModel.getBlurRadius();
        observer = new MaskValueObserver(1, this);
        liveData.removeObservers(this);
        liveData.observe(this, observer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            Intrinsics.a("inflater");
            throw null;
        }

        // Returned unattached; attachToRoot is false.
        return inflater.inflate(R.layout.fragment_mask_settings, container, false);
    }

    /**
     * Static accessor for the view model; an unset field ends in a throw instead of returning
     * null.
     */
    public static final MaskSettingsViewModel maskSettingsViewModelOf(MaskSettingsFragment $this) {
        MaskSettingsViewModel viewModel = $this.maskSettingsViewModel;
        if (viewModel == null) {
            Intrinsics.b("maskSettingsViewModel");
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

    /**
     * Tints the progress drawable, then the thumb, with colorTextOnSecondary in SRC_IN mode, which
     * keeps each drawable's shape and alpha and replaces its colours. Last, it sets a
     * SliderChangeListener wrapping the callback, which takes an Integer and returns Unit, as the
     * seek bar's change listener. The seek bar argument must be non-null, since it is used without
     * a check.
     */
    public final void bindSeekBar(AppCompatSeekBar seekBar, Function1<? super Integer, Unit> callback) {
        Drawable seekBarProgress = seekBar.getProgressDrawable();
        Context context = ka();
        Intrinsics.a(context, "requireContext()");
        seekBarProgress.setColorFilter(context.getResources().getColor(R.color.colorTextOnSecondary), PorterDuff.Mode.SRC_IN);

        Drawable seekBarThumb = seekBar.getThumb();
        context = ka();
        Intrinsics.a(context, "requireContext()");
        seekBarThumb.setColorFilter(context.getResources().getColor(R.color.colorTextOnSecondary), PorterDuff.Mode.SRC_IN);

        ((SeekBar)seekBar).setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)(new SliderChangeListener(callback)));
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
        // An unset dispatcher ends in a throw instead of being returned as null.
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
