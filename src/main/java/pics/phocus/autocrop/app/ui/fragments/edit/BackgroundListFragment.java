/*
 * Shows a list of background images and lets the user add their own image picked from the device.
 * onAttach gets a BackgroundImageViewModel from the injected factory. b then connects the
 * RecyclerView to a lazily built BackgroundListAdapter, observes the view model's backgrounds
 * LiveData and calls load. openImagePicker starts a content chooser under RESULT_LOAD_IMAGE, and
 * onActivityResult turns the returned URI into a BackgroundItem that is shown in the adapter and
 * passed to the view model. Views are found through a per-instance cache that U empties.
 */
package pics.phocus.autocrop.app.ui.fragments.edit;

import a.a.a.a.c_2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.l.a.h_2;
import b.x.O;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import e.a.a.a.a.b.t;

import g.f_2;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.HashMap;

import pics.phocus.autocrop.domain.entity.BackgroundImage;
import pics.phocus.autocrop.free.R;

import shared.module.core.ViewIds;
import shared.module.core.presentation.ads.AdInterstitialBackground;
import shared.module.core.presentation.analytics.AnalyticsManager;
import shared.module.core.presentation.analytics.AnalyticsManagerImpl;
import shared.module.core.presentation.images.display.ImageDisplayer;
import shared.module.core.presentation.ui.fragments.base.BaseFragment;
import shared.module.core.presentation.ui.fragments.edit.BackgroundsAdapterInitializer;
import shared.module.core.presentation.ui.fragments.edit.BackgroundRecyclerListener;
import shared.module.core.presentation.ui.fragments.edit.BackgroundsObserver;
import shared.module.core.presentation.ui.fragments.edit.backgrounds.BackgroundItem;
import shared.module.core.presentation.ui.fragments.edit.backgrounds.BackgroundListAdapter;
import shared.module.core.presentation.ui.fragments.edit.decoration.SpacingItemDecoration;
import shared.module.core.viewmodels.BackgroundImageViewModel;

public final class BackgroundListFragment extends BaseFragment implements HasSupportFragmentInjector {

    /**
     * Request code given to startActivityForResult in openImagePicker; onActivityResult ignores
     * any result that arrives with a different code.
     */
    private static final int RESULT_LOAD_IMAGE = 228;

    /**
     * Holds one property reference for the backgroundsAdapter delegate, filled in by the static
     * block below.
     */
    public static final KProperty[] $$delegatedProperties;

    /**
     * Dispatcher returned by supportFragmentInjector; if it is unset when that method runs, the
     * null branch there ends in a throw.
     */
    public DispatchingAndroidInjector<h_2> fragmentInjector;

    /**
     * Factory passed to c_2.a in onAttach; it is checked only after O.a(this) has run, so it must
     * be set by then.
     */
    public ViewModelProvider.Factory backgroundImageViewModelFactory;

    public AnalyticsManager analyticsManager;

    /**
     * Assigned in onAttach, so b, addBackground and reloadBackgrounds all depend on onAttach
     * having run first.
     */
    public BackgroundImageViewModel backgroundImageViewModel;

    public ImageDisplayer imageDisplayer;

    public AdInterstitialBackground adInterstitialBackground;

    /**
     * Map from view id to the View found for it, created on the first lookup and emptied by
     * clearFindViewByIdCache.
     */
    public HashMap viewCache;

    /**
     * Delegate built when the fragment is constructed, from a BackgroundsAdapterInitializer
     * holding this fragment; the adapter is read through getBackgroundsAdapter.
     */
    public final Lazy backgroundsAdapter$delegate = t.a(new BackgroundsAdapterInitializer(this));

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.a(BackgroundListFragment.class), "backgroundsAdapter",
                "getBackgroundsAdapter()Lpics/phocus/autocrop/app/ui/fragments/edit/backgrounds/BackgroundListAdapter;");
        Reflection.a.a(property);
        properties[0] = property;
        $$delegatedProperties = properties;
    }

    /**
     * Static entry point that asks the fragment's view model to reload; the fragment must already
     * be attached so that the field is set.
     */
    public static final void reloadBackgrounds(BackgroundListFragment fragment) {
        BackgroundImageViewModel viewModel = fragment.backgroundImageViewModel;
        if (viewModel == null) {
            Intrinsics.b("backgroundImageViewModel");
            throw null;
        }
        viewModel.reload();
    }

    @Override
    public void X() {
        E = true;
        // The injected manager is cast to AnalyticsManagerImpl before trackScreen is called, so
        // any other implementation fails with a ClassCastException.
        AnalyticsManager analyticsManager = this.analyticsManager;
        if (analyticsManager == null) {
            Intrinsics.b("analyticsManager");
            throw null;
        }

        ((AnalyticsManagerImpl) analyticsManager).trackScreen(this);
    }

    @Override
    public void b(Bundle savedInstanceState) {
        E = true;
        RecyclerView list = (RecyclerView)this._$_findCachedViewById(ViewIds.background_list);
        // Tells RecyclerView that adapter changes do not alter the list's own size, so it can skip
        // relayout of the list itself.
        list.setHasFixedSize(true);
        RecyclerView it = list;
        Intrinsics.a(it, "it");
        // This adapter instance is the same one that onActivityResult later inserts picked images
        // into.
        it.setAdapter((RecyclerView.Adapter)this.getBackgroundsAdapter());


        LinearLayoutManager layoutManager = new LinearLayoutManager(this.ka());
        layoutManager.i(0);
        it.setLayoutManager((RecyclerView.LayoutManager)layoutManager);

        // Spacing between items comes from the list_spacing dimension, converted to whole pixels
        // by getDimensionPixelSize.
        it.a((RecyclerView.ItemDecoration)(new SpacingItemDecoration(this.z().getDimensionPixelSize(R.dimen.list_spacing))));
        // Item views that the RecyclerView recycles are reported to a BackgroundRecyclerListener
        // that holds this fragment.
        it.setRecyclerListener((RecyclerView.RecyclerListener)(new BackgroundRecyclerListener(this)));
        BackgroundImageViewModel viewModel = this.backgroundImageViewModel;
        if (viewModel == null) {
            Intrinsics.b("backgroundImageViewModel");
            throw null;
        }

        LiveData backgrounds = viewModel.getBackgrounds();
        BackgroundsObserver observer = new BackgroundsObserver(this);
        // Observers that this fragment registered on an earlier run of b are removed first, so
        // repeated calls leave exactly one BackgroundsObserver attached.
        backgrounds.removeObservers(this);
        backgrounds.observe(this, observer);
        viewModel = this.backgroundImageViewModel;
        if (viewModel == null) {
            Intrinsics.b("backgroundImageViewModel");
            throw null;
        }

        // Loading starts only after the observer is registered.
        viewModel.load();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. A cancelled picker, another request code or a null Intent
        // falls through and changes nothing, and a null URI from getData() is ignored as well.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == -1 && data != null) {
            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null) {
                String uri = selectedImageUri.toString();
                Intrinsics.a(uri, "it.toString()");
                String thumbnailUri = selectedImageUri.toString();
                Intrinsics.a(thumbnailUri, "it.toString()");
                // The same URI string serves as both the image and the thumbnail; the id is -1 and
                // the item is flagged as custom.
                BackgroundItem item = new BackgroundItem(-1, uri, thumbnailUri, true);
                BackgroundListAdapter backgroundsAdapter = this.getBackgroundsAdapter();
                // The item is inserted at index 2. With existing items A, B and C, the list
                // becomes A, B, new, C, and notifyDataSetChanged then redraws the whole list.
                backgroundsAdapter.items.add(2, item);
                backgroundsAdapter.notifyDataSetChanged();

                // After the on-screen list is updated, the same item is handed to the view model
                // through addBackground.
                this.addBackground(item);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // A null context ends in a throw before injection or view model lookup happens.
        if (context == null) {
            Intrinsics.a("context");
            throw null;
        }
        O.a(this);
        h_2 host = this.ma();
        ViewModelProvider.Factory factory = this.backgroundImageViewModelFactory;
        if (factory == null) {
            Intrinsics.b("backgroundImageViewModelFactory");
            throw null;
        }

        // The owner passed here is the result of ma(), not this fragment as in the settings
        // fragments.
        ViewModel viewModel = c_2.a(host, factory).get(BackgroundImageViewModel.class);
        Intrinsics.a(viewModel, "ViewModelProviders.of(\n \u2026ageViewModel::class.java]");
        this.backgroundImageViewModel = (BackgroundImageViewModel)viewModel;
        // super.onAttach runs only after the view model field has been assigned.
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            Intrinsics.a("inflater");
            throw null;
        }
        // attachToRoot is false, so the inflated view is returned unattached for the caller to add
        // to the container.
        return inflater.inflate(R.layout.fragment_background_list, container, false);
    }

    /**
     * Returns the adapter held by the lazy delegate; the property reference read from
     * $$delegatedProperties plays no part in the result.
     */
    public final BackgroundListAdapter getBackgroundsAdapter() {
        Lazy delegate = this.backgroundsAdapter$delegate;
        KProperty property = $$delegatedProperties[0];
        return (BackgroundListAdapter)((f_2)delegate).a();
    }

    public final void addBackground(BackgroundItem backgroundItem) {
        BackgroundImageViewModel viewModel = this.backgroundImageViewModel;
        if (viewModel == null) {
            Intrinsics.b("backgroundImageViewModel");
            throw null;
        }

        // Copies id, uri, thumbnailUri and isCustom one for one into a domain BackgroundImage
        // before handing it to the view model.
        viewModel.addBackground(new BackgroundImage(backgroundItem.id, backgroundItem.uri, backgroundItem.thumbnailUri, backgroundItem.isCustom));
    }

    /**
     * Static form of addBackground that takes the fragment as an argument and forwards to the
     * instance method.
     */
    public static final void addBackground(BackgroundListFragment fragment, BackgroundItem backgroundItem) {
        fragment.addBackground(backgroundItem);
    }

    /**
     * Static form of getBackgroundsAdapter, forwarding to the instance method.
     */
    public static final BackgroundListAdapter getBackgroundsAdapter(BackgroundListFragment fragment) {
        return fragment.getBackgroundsAdapter();
    }

    /**
     * Static form of openImagePicker, forwarding to the instance method.
     */
    public static final void openImagePicker(BackgroundListFragment fragment) {
        fragment.openImagePicker();
    }

    /**
     * Returns the injected ad object; an unset field ends in a throw instead of returning null.
     */
    public final AdInterstitialBackground getAdInterstitialBackground() {
        AdInterstitialBackground adInterstitialBackground = this.adInterstitialBackground;
        if (adInterstitialBackground == null) {
            Intrinsics.b("adInterstitialBackground");
            throw null;
        }
        return adInterstitialBackground;
    }

    /**
     * Returns the injected image displayer, ending in a throw if the field was never set.
     */
    public final ImageDisplayer getImageDisplayer() {
        ImageDisplayer imageDisplayer = this.imageDisplayer;
        if (imageDisplayer == null) {
            Intrinsics.b("imageDisplayer");
            throw null;
        }
        return imageDisplayer;
    }

    public final void openImagePicker() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        this.startActivityForResult(intent, RESULT_LOAD_IMAGE);
    }

    @Override
    public void U() {
        super.U();
        // Clearing after super.U() means later lookups search the current view again instead of
        // returning views cached earlier.
        this.clearFindViewByIdCache();
    }

    /**
     * Returns the View for this id and searches the view from G() only on a cache miss. If G()
     * gives null, null is returned and nothing is cached. A failed findViewById is stored as null,
     * and because get then yields null again, the next call repeats the search.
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
        // The map may never have been created if no view was looked up, hence the null check.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }
}
