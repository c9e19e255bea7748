/*
 * Drives a photo-editing screen. It connects five view models to a workspace view and to a
 * horizontal strip of action buttons. a(Context) resolves the view models from factory fields.
 * b(Bundle) then fills the button list, registers an observer on every LiveData stream the view
 * models expose, starts the edit view model and starts loading the mask. Loads of the original
 * image, the mask and the background run as reactive singles whose handlers are registered through
 * addDisposable; those handlers reach back into the static helper methods that take the fragment,
 * which update the workspace and log analytics. Exports are either shared through a chooser with a
 * FileProvider URI or copied into the public Pictures folder after a storage permission check;
 * while that permission is pending, the file waits in savedFile.
 */
package pics.phocus.autocrop.app.ui.fragments.edit;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.l.a.h_2;
import b.o.z;
import b.x.O;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import e.a.a.a.a.b.t;
import e.b.h.g_2;
import e.b.m_2;

import g.d.b.i_2;
import g.d.b.l_2;
import g.d.b.n;
import g.f.f_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pics.phocus.autocrop.R;
import pics.phocus.autocrop.app.ads.AdInterstitial;
import pics.phocus.autocrop.app.analytics.AnalyticsEvent;
import pics.phocus.autocrop.app.analytics.AnalyticsManager;
import pics.phocus.autocrop.app.data.image.ImageDisplayer;
import pics.phocus.autocrop.app.data.image.ImageDisplayerImpl;
import pics.phocus.autocrop.app.data.image.ImageRequestBuilder;
import pics.phocus.autocrop.app.ui.fragments.base.BaseFragment;
import pics.phocus.autocrop.app.ui.fragments.edit.buttons.ButtonItem;
import pics.phocus.autocrop.app.ui.fragments.edit.buttons.ButtonsAdapter;
import pics.phocus.autocrop.app.ui.fragments.edit.decoration.SpacingDecoration;
import pics.phocus.autocrop.app.ui.views.WorkspaceView;
import pics.phocus.autocrop.domain.entity.BackgroundImage;
import pics.phocus.autocrop.domain.entity.Image;
import pics.phocus.autocrop.viewmodels.BackgroundImageViewModel;
import pics.phocus.autocrop.viewmodels.EditSettingsViewModel;
import pics.phocus.autocrop.viewmodels.EditViewModel;
import pics.phocus.autocrop.viewmodels.MaskSettingsViewModel;
import pics.phocus.autocrop.viewmodels.RatioViewModel;
import pics.phocus.autocrop.viewmodels.model.ButtonType;

/**
 * Screen for the {@link EditViewModel}: renders the workspace images and shows
 * the edit buttons in a RecyclerView.
 */
public final class EditFragment extends BaseFragment implements d.a.a.a_2 {

    // region fields -------------------------------------------------------------------------------

    public static final f_2[] propertyReferences;

    static {
        // Holds exactly one property reference, describing the buttonsAdapter getter;
        // getButtonsAdapter reads slot 0 of this array.
        f_2[] properties = new f_2[1];
        l_2 buttonsAdapterProperty = new l_2(n.a(EditFragment.class),
                "buttonsAdapter",
                "getButtonsAdapter()Lpics/phocus/autocrop/app/ui/fragments/edit/buttons/ButtonsAdapter;");
        n.a.a(buttonsAdapterProperty);
        properties[0] = buttonsAdapterProperty;
        propertyReferences = properties;
    }

    /**
     * This class never assigns these public fields. Every read of them first checks for null and
     * then ends in throw null, so each one must be set before the method that reads it runs; the
     * factories must be set before a(Context).
     */
    public d.a.b_2<h_2> fragmentInjector;
    public z.b_2 editViewModelFactory;
    public z.b_2 editSettingsViewModelFactory;
    public z.b_2 maskSettingsViewModelFactory;
    public z.b_2 ratioViewModelFactory;
    public z.b_2 backgroundImageViewModelFactory;
    public AdInterstitial adInterstitialShare;
    public ImageDisplayer imageDisplayer;
    public AnalyticsManager analyticsManager;

    /**
     * getButtonsAdapter obtains the button adapter through this delegate; no plain field holds the
     * adapter.
     */
    public final g.c_2 buttonsAdapterDelegate =
            t.a(ButtonsAdapterInitializer.INSTANCE);
    /**
     * The five view models are null until a(Context) assigns them. Every later use checks for null
     * again and then throws.
     */
    public EditViewModel editViewModel;
    public EditSettingsViewModel editSettingsViewModel;
    public MaskSettingsViewModel maskSettingsViewModel;
    public RatioViewModel ratioViewModel;
    public BackgroundImageViewModel backgroundImageViewModel;
    /**
     * Maps a view id (autoboxed Integer) to the View found for it. findCachedView creates it on
     * first use; clearFindViewByIdCache empties it, and it stays null if no lookup has happened
     * yet.
     */
    public HashMap viewCache;
    /**
     * Holds the exported file when saveFile had to ask for storage permission. The permission
     * result handler reads it back to finish the save; nothing in this class clears it afterwards.
     */
    public File savedFile;

    // endregion

    // region overridden methods -------------------------------------------------------------------

    @Override
    public void a(Context context) {
        // A null context stops the method before any view model is created.
        if (context == null) {
            i_2.a("context");
            throw null;
        }
        O.a(this);

        z.b_2 factory = editViewModelFactory;
        if (factory == null) {
            i_2.b("editViewModelFactory");
            throw null;
        }
        // Gets the view model from a provider scoped to this fragment and built with the matching
        // factory, then casts it to the concrete class. The four blocks that follow repeat the
        // same null-check, fetch and cast for the background, edit-settings, mask-settings and
        // ratio view models.
        b.o.y viewModel = a.a.a.a.c_2.a(this, factory).a(EditViewModel.class);
        i_2.a(viewModel, "ViewModelProviders.of(th\u2026ditViewModel::class.java]");
        editViewModel = (EditViewModel) viewModel;
        factory = backgroundImageViewModelFactory;
        if (factory == null) {
            i_2.b("backgroundImageViewModelFactory");
            throw null;
        }
        viewModel = a.a.a.a.c_2.a(this, factory).a(BackgroundImageViewModel.class);
        i_2.a(viewModel, "ViewModelProviders.of(th\u2026ageViewModel::class.java]");
        backgroundImageViewModel = (BackgroundImageViewModel) viewModel;
        factory = editSettingsViewModelFactory;
        if (factory == null) {
            i_2.b("editSettingsViewModelFactory");
            throw null;
        }
        viewModel = a.a.a.a.c_2.a(this, factory).a(EditSettingsViewModel.class);
        i_2.a(viewModel, "ViewModelProviders.of(th\u2026ngsViewModel::class.java]");
        editSettingsViewModel = (EditSettingsViewModel) viewModel;
        factory = maskSettingsViewModelFactory;
        if (factory == null) {
            i_2.b("maskSettingsViewModelFactory");
            throw null;
        }
        viewModel = a.a.a.a.c_2.a(this, factory).a(MaskSettingsViewModel.class);
        i_2.a(viewModel, "ViewModelProviders.of(th\u2026ngsViewModel::class.java]");
        maskSettingsViewModel = (MaskSettingsViewModel) viewModel;
        factory = ratioViewModelFactory;
        if (factory == null) {
            i_2.b("ratioViewModelFactory");
            throw null;
        }
        viewModel = a.a.a.a.c_2.a(this, factory).a(RatioViewModel.class);
        i_2.a(viewModel, "ViewModelProviders.of(th\u2026tioViewModel::class.java]");
        ratioViewModel = (RatioViewModel) viewModel;

        // super runs only after all five view model fields are filled.
        super.a(context);
    }

    /**
     * Inflates the edit layout without attaching it to viewGroup, because the caller attaches the
     * returned view.
     */
    @Override
    public View a(LayoutInflater inflater,
                  ViewGroup viewGroup,
                  Bundle bundle) {
        if (inflater == null) {
            i_2.a("inflater");
            throw null;
        }
        View view = inflater.inflate(pics.phocus.autocrop.free.R.layout.fragment_edit, viewGroup, false);
        // view.post queues PostLayoutRunnable on the view's message queue, so it runs later and
        // not during inflation.
        view.post(new PostLayoutRunnable(this));
        return view;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        E = true;

        // The retry button starts hidden; it is shown again only by applyMaskBitmap(null),
        // showRetryButton or onMaskBitmapError.
        hideRetryButton();

        // set up recycler view
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.buttons_recycler);
        // setHasFixedSize tells RecyclerView that adapter changes do not change the list's own
        // size, so it can skip a full relayout on updates.
        recyclerView.setHasFixedSize(true);
        i_2.a(recyclerView, "it");
        recyclerView.setAdapter(getButtonsAdapter());
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(ka());
        layoutManager.i(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // The spacing is read as whole pixels from a dimension resource and used for the gaps
        // between buttons.
        int spacingLarge =
                z().getDimensionPixelSize(pics.phocus.autocrop.free.R.dimen.list_spacing);
        recyclerView.a(new SpacingDecoration(spacingLarge));

        // retry button
        FloatingActionButton retryButton = (FloatingActionButton) findCachedView(R.id.button_retry_create_mask);
        // Tapping retry is handled by RetryClickListener, which gets this fragment.
        retryButton.setOnClickListener(new RetryClickListener(this));

        // initialize adapter
        ButtonsAdapter buttonsAdapter = getButtonsAdapter();
        // Button order is: backgrounds, brush, mask, ratio, save, share, plus an optional buy
        // button. The integer given to each EditButtonClickHandler (0 to 6, in that order) tells
        // the handler which action the button triggers. The first four buttons carry a ButtonType;
        // save and share use ButtonType.NONE.
        List<ButtonItem> buttons = new ArrayList<>();
        t.a(buttons, g.a.b_2.a(new ButtonItem[]{
                new ButtonItem(
                        pics.phocus.autocrop.free.R.drawable.ic_backgrounds,
                        ButtonType.BACKGROUND,
                        pics.phocus.autocrop.free.R.string.backgrounds,
                        new unnamed.EditButtonClickHandler(0, this)
                ),
                new ButtonItem(
                        pics.phocus.autocrop.free.R.drawable.ic_edit,
                        ButtonType.BRUSH,
                        pics.phocus.autocrop.free.R.string.edit,
                        new unnamed.EditButtonClickHandler(1, this)
                ),
                new ButtonItem(
                        pics.phocus.autocrop.free.R.drawable.ic_person_mask,
                        ButtonType.MASK,
                        pics.phocus.autocrop.free.R.string.mask_settings,
                        new unnamed.EditButtonClickHandler(2, this)
                ),
                new ButtonItem(
                        pics.phocus.autocrop.free.R.drawable.ic_aspect_ratio,
                        ButtonType.RATIO,
                        pics.phocus.autocrop.free.R.string.change_aspect_ratio,
                        new unnamed.EditButtonClickHandler(3, this)
                )
        }));
        t.a(buttons, g.a.b_2.a(new ButtonItem[]{
                new ButtonItem(
                        pics.phocus.autocrop.free.R.drawable.ic_save,
                        ButtonType.NONE,
                        pics.phocus.autocrop.free.R.string.save,
                        new unnamed.EditButtonClickHandler(4, this)
                ),
                new ButtonItem(
                        pics.phocus.autocrop.free.R.drawable.ic_share,
                        ButtonType.NONE,
                        pics.phocus.autocrop.free.R.string.share,
                        new unnamed.EditButtonClickHandler(5, this)
                )
        }));

        // When this check passes, a seventh button for buying the paid version is added after
        // share.
        if (i_2.a("free", (Object) "free")) {
            buttons.add(
                    new ButtonItem(
                            pics.phocus.autocrop.free.R.drawable.ic_star_gold,
                            ButtonType.BUYER,
                            pics.phocus.autocrop.free.R.string.buy_paid_version,
                            new unnamed.EditButtonClickHandler(6, this)
                    )
            );
        }

        // The adapter's list is cleared before it is filled, so running this method again replaces
        // the buttons instead of adding duplicates.
        buttonsAdapter.items.clear();
        buttonsAdapter.items.addAll(buttons);
        buttonsAdapter.a.a();

        // subscribe for changes
        EditViewModel editVm = editViewModel;
        if (editVm == null) {
            i_2.b("editViewModel");
            throw null;
        }
        // The same pattern is used for every stream below. removeObservers(this) first drops all
        // observers this fragment had on the LiveData, and then a new observer is added. Repeating
        // the setup therefore never stacks a second observer, and every observer is tied to this
        // fragment's lifecycle.
        LiveData imageData = editVm.getImageData();
        ImageObserver imageObserver = new ImageObserver<>(this);
        imageData.removeObservers(this);
        imageData.observe(this, imageObserver);
        EditViewModel editVm2 = editViewModel;
        if (editVm2 == null) {
            i_2.b("editViewModel");
            throw null;
        }
        LiveData maskData = editVm2.getMaskData();
        MaskObserver maskObserver = new MaskObserver<>(this);
        maskData.removeObservers(this);
        maskData.observe(this, maskObserver);
        EditViewModel editVm3 = editViewModel;
        if (editVm3 == null) {
            i_2.b("editViewModel");
            throw null;
        }
        LiveData stateData = editVm3.getStateData();
        EditStateObserver stateObserver = new EditStateObserver<>(this);
        stateData.removeObservers(this);
        stateData.observe(this, stateObserver);
        EditViewModel editVm4 = editViewModel;
        if (editVm4 == null) {
            i_2.b("editViewModel");
            throw null;
        }
        LiveData progressData = editVm4.getProgressData();
        ProgressObserver progressObserver = new ProgressObserver<>(this);
        progressData.removeObservers(this);
        progressData.observe(this, progressObserver);
        BackgroundImageViewModel vm = this.backgroundImageViewModel;
        if (vm == null) {
            i_2.b("backgroundImageViewModel");
            throw null;
        }
        LiveData backgroundData = vm.getBackgroundData();
        BackgroundObserver backgroundObserver = new BackgroundObserver<>(this);
        backgroundData.removeObservers(this);
        backgroundData.observe(this, backgroundObserver);

        EditSettingsViewModel vm2 = this.editSettingsViewModel;
        if (vm2 == null) {
            i_2.b("editSettingsViewModel");
            throw null;
        }
        LiveData editSettingsData = vm2.getEditSettingsData();
        EditSettingsObserver editSettingsObserver = new EditSettingsObserver<>(this);
        editSettingsData.removeObservers(this);
        editSettingsData.observe(this, editSettingsObserver);
        EditSettingsViewModel vm3 = this.editSettingsViewModel;
        if (vm3 == null) {
            i_2.b("editSettingsViewModel");
            throw null;
        }
        LiveData settingsData = vm3.getSettingsData();
        SettingsObserver settingsObserver = new SettingsObserver<>(this);
        settingsData.removeObservers(this);
        settingsData.observe(this, settingsObserver);
        EditSettingsViewModel vm4 = this.editSettingsViewModel;
        if (vm4 == null) {
            i_2.b("editSettingsViewModel");
            throw null;
        }
        LiveData editFirstOptionData = vm4.getFirstOptionData();
        // EditSettingsOptionObserver is used twice; the leading 0 or 1 selects whether it handles
        // the first or the second option stream of the edit settings.
        unnamed.EditSettingsOptionObserver editOptionObserver = new unnamed.EditSettingsOptionObserver<>(0, this);
        editFirstOptionData.removeObservers(this);
        editFirstOptionData.observe(this, editOptionObserver);
        EditSettingsViewModel vm5 = this.editSettingsViewModel;
        if (vm5 == null) {
            i_2.b("editSettingsViewModel");
            throw null;
        }
        LiveData editSecondOptionData = vm5.getSecondOptionData();
        unnamed.EditSettingsOptionObserver editOptionObserver2 = new unnamed.EditSettingsOptionObserver<>(1, this);
        editSecondOptionData.removeObservers(this);
        editSecondOptionData.observe(this, editOptionObserver2);

        MaskSettingsViewModel vm6 = this.maskSettingsViewModel;
        if (vm6 == null) {
            i_2.b("maskSettingsViewModel");
            throw null;
        }
        LiveData maskFirstOptionData = vm6.getFirstOptionData();
        // As with the edit settings, 0 and 1 make MaskSettingsObserver handle the first or the
        // second mask option stream.
        unnamed.MaskSettingsObserver maskSettingsObserver = new unnamed.MaskSettingsObserver<>(0, this);
        maskFirstOptionData.removeObservers(this);
        maskFirstOptionData.observe(this, maskSettingsObserver);
        MaskSettingsViewModel vm7 = this.maskSettingsViewModel;
        if (vm7 == null) {
            i_2.b("maskSettingsViewModel");
            throw null;
        }
        LiveData maskSecondOptionData = vm7.getSecondOptionData();
        unnamed.MaskSettingsObserver maskSettingsObserver2 = new unnamed.MaskSettingsObserver<>(1, this);
        maskSecondOptionData.removeObservers(this);
        maskSecondOptionData.observe(this, maskSettingsObserver2);

        RatioViewModel vm8 = this.ratioViewModel;
        if (vm8 == null) {
            i_2.b("ratioViewModel");
            throw null;
        }
        LiveData ratioData = vm8.getRatioData();
        RatioObserver ratioObserver = new RatioObserver<>(this);
        ratioData.removeObservers(this);
        ratioData.observe(this, ratioObserver);

        // start the view model and load the mask
        EditViewModel viewModel = editViewModel;
        if (viewModel == null) {
            i_2.b("editViewModel");
            throw null;
        }
        // The edit view model is started only after every observer above is registered.
        // loadMaskImage comes after it and shows the loading screen while it tries the cached
        // mask.
        viewModel.start();
        loadMaskImage();
    }

    @Override
    public void clearFindViewByIdCache() {
        // If findCachedView never ran, the cache is still null and there is nothing to clear.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * The workspace is released while its view can still be found through the cache. The cache is
     * cleared only after super, so views from a discarded layout are not handed out later.
     */
    @Override
    public void U() {
        ((WorkspaceView) findCachedView(R.id.workspace_view)).release();
        super.U();
        clearFindViewByIdCache();
    }

    /**
     * Shows the activity's action bar again if the activity has one.
     */
    @Override
    public void W() {
        E = true;
        Activity activity = ja();
        i_2.a(activity, "it");

        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Hides the activity's action bar, if present, and records this screen with analytics.
     */
    @Override
    public void X() {
        E = true;
        Activity activity = ja();
        i_2.a(activity, "it");

        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        AnalyticsManager analyticsManager = this.analyticsManager;
        if (analyticsManager == null) {
            i_2.b("analyticsManager");
            throw null;
        }
        analyticsManager.trackScreen(this);
    }

    /**
     * Receives the result of the storage permission request that saveFile makes.
     */
    @Override
    public void a(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        if (permissions == null) {
            i_2.a("permissions");
            throw null;
        }
        if (grantResults == null) {
            i_2.a("grantResults");
            throw null;
        }

        // handle result of request write storage permission
        if (requestCode == 1488 && !(grantResults.length == 0)) {
            // 0 is PackageManager.PERMISSION_GRANTED. On a denial nothing happens, and savedFile
            // keeps the pending file.
            if (grantResults[0] == 0) {
                // permission granted, complete the save operation
                File savedFile = this.savedFile;
                if (savedFile != null) {
                    // saveFile checks the permission again; now that it is granted, it copies the
                    // file instead of asking once more.
                    saveFile(savedFile);
                } else {
                    // With no pending file there is nothing to save, so the user sees the normal
                    // save error and analytics records it.
                    handleSaveOrShareError(new IllegalStateException("Saved file is lost:("), false);
                }
            }
        }
    }

    /**
     * Returns the fragment injector; a missing one ends in an exception instead of returning null.
     */
    @Override
    public d.a.a_2<h_2> d() {
        d.a.b_2<h_2> injector = this.fragmentInjector;
        if (injector == null) {
            i_2.b("fragmentInjector");
            throw null;
        }
        return injector;
    }

    // endregion

    // region methods ------------------------------------------------------------------------------

    public final ButtonsAdapter getButtonsAdapter() {
        // The property reference is fetched but not used; the adapter comes from casting the
        // delegate to g.f_2 and calling its a(). If the delegate were a different type, this would
        // throw ClassCastException.
        g.c_2 delegate = this.buttonsAdapterDelegate;
        f_2 property = propertyReferences[0];
        return (ButtonsAdapter) ((g.f_2) delegate).a();
    }

    /**
     * Looks up the view in viewCache first and falls back to findViewById on the root from G().
     * Returns null when there is no root. A null result is stored too, but a stored null is never
     * a hit, so a missing id is looked up again on every call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            View root = G();
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * Shows the original-image error message through the edit view model and records the error
     * with analytics.
     */
    public final void handleOriginalImageError(Throwable error) {
        EditViewModel editVm = this.editViewModel;
        if (editVm == null) {
            i_2.b("editViewModel");
            throw null;
        }
        editVm.showError(error, pics.phocus.autocrop.free.R.string.error_load_original_image);
        AnalyticsManager analytics = this.analyticsManager;
        if (analytics == null) {
            i_2.b("analyticsManager");
            throw null;
        }
        analytics.logError(error, "Handle load original image error");
    }

    /**
     * Undoes the loading state that exportResult shows: it hides the progress bar and the
     * placeholder and clears the view model's loading flag. Each view is null-checked, so this
     * also works once the layout is gone.
     */
    public final void hideLoading() {
        ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) findCachedView(R.id.loading_progress_bar);
        if (progressBar != null) {
            progressBar.a();
        }

        View loadingPlaceholder = findCachedView(R.id.loading_placeholder);
        if (loadingPlaceholder != null) {
            loadingPlaceholder.setVisibility(View.GONE);
        }

        EditViewModel editVm = this.editViewModel;
        if (editVm == null) {
            i_2.b("editViewModel");
            throw null;
        }
        editVm.setLoading(false);
    }

    /**
     * Switches the top navigation host to the empty fragment. An IllegalArgumentException from
     * that navigation is logged rather than thrown, so callers such as applyMaskBitmap still go on
     * to update the workspace.
     */
    public final void hideLoadingFragment() {
        try {
            a.a.a.a.c_2.a(ja(), pics.phocus.autocrop.free.R.id.edit_top_nav_host_fragment)
                    .a(pics.phocus.autocrop.free.R.id.empty_fragment, null, null);
        } catch (IllegalArgumentException error) {
            AnalyticsManager analytics = this.analyticsManager;
            if (analytics == null) {
                i_2.b("analyticsManager");
                throw null;
            }
            analytics.logError(error, "Hide progress bar silent fix");
        }
    }

    /**
     * Does nothing when the button is not in the current layout.
     */
    public final void hideRetryButton() {
        FloatingActionButton retryButton = (FloatingActionButton) findCachedView(R.id.button_retry_create_mask);
        if (retryButton != null) {
            retryButton.b();
        }
    }

    /**
     * Shows the retry button if it exists; applyMaskBitmap makes the same call when the mask is
     * null.
     */
    public final void showRetryButton() {
        FloatingActionButton retryButton = (FloatingActionButton) findCachedView(R.id.button_retry_create_mask);
        if (retryButton != null) {
            retryButton.e();
        }
    }

    /**
     * Sets the background on the workspace and invalidates it so the new bitmap is drawn.
     */
    public final void setBackgroundBitmap(Bitmap bitmap) {
        ((WorkspaceView) findCachedView(R.id.workspace_view)).setBackgroundBitmap(bitmap);
        ((WorkspaceView) findCachedView(R.id.workspace_view)).invalidate();
    }

    /**
     * Reads the same imageDisplayer field twice. The first copy is passed as the displayer
     * argument to the load call, and the second is cast to ImageDisplayerImpl to build the request
     * bound to this fragment. Exceptions thrown while the request is being set up go to
     * handleOriginalImageError directly. Failures after the single has started go to
     * OriginalImageLoadErrorHandler instead.
     */
    public final void loadOriginalImage(Image image) {
        ImageDisplayer imageDisplayer;
        ImageDisplayer imageDisplayer1;
        try {
            imageDisplayer = this.imageDisplayer;
            if (imageDisplayer == null) {
                i_2.b("imageDisplayer");
                throw null;
            }
            imageDisplayer1 = this.imageDisplayer;
            if (imageDisplayer1 == null) {
                i_2.b("imageDisplayer");
                throw null;
            }
        } catch (Exception error) {
            handleOriginalImageError(error);
            return;
        }
        ImageDisplayerImpl imageDisplayerImpl = (ImageDisplayerImpl) imageDisplayer1;
        try {
            ImageRequestBuilder builder = imageDisplayerImpl.with(this);
            String url = image.getUrl();
            // The image must carry a URL; without one, an exception is thrown, which the
            // surrounding catch sends to handleOriginalImageError.
            if (url == null) {
                i_2.a();
                throw null;
            }
            m_2 imageSingle = t.a(t.a(imageDisplayer, builder, url, false, 4, null));
            OriginalImageLoadedHandler loadedHandler = new OriginalImageLoadedHandler(this);
            // Subscribes with an error handler and a success handler. The resulting handle goes to
            // addDisposable, so the base fragment holds the subscription.
            addDisposable(g_2.a(imageSingle, new OriginalImageLoadErrorHandler(this), loadedHandler));
        } catch (Exception error) {
            handleOriginalImageError(error);
        }
    }

    /**
     * Starts with the loading fragment in the top navigation host and the retry button hidden,
     * then tries the mask image URL saved by the edit view model. If there is no saved URL, or
     * setup fails, the flow goes to handleMaskLoadError, which asks the view model to create a new
     * mask instead.
     */
    public final void loadMaskImage() {
        hideRetryButton();
        a.a.a.a.c_2.a(ja(), pics.phocus.autocrop.free.R.id.edit_top_nav_host_fragment)
                .a(pics.phocus.autocrop.free.R.id.edit_loading_fragment, null, null);

        String maskImageUrl;
        ImageDisplayer imageDisplayer;
        ImageDisplayer imageDisplayer1;
        try {
            EditViewModel editVm = editViewModel;
            if (editVm == null) {
                i_2.b("editViewModel");
                throw null;
            }

            maskImageUrl = editVm.getSavedMaskImageUrl();
            if (maskImageUrl == null) {
                // A missing saved URL is raised as an exception so that it takes the same fallback
                // path as any other setup failure.
                throw new Exception("No saved mask image url");
            }
            imageDisplayer = this.imageDisplayer;
            if (imageDisplayer == null) {
                i_2.b("imageDisplayer");
                throw null;
            }
            imageDisplayer1 = this.imageDisplayer;
            if (imageDisplayer1 == null) {
                i_2.b("imageDisplayer");
                throw null;
            }
        } catch (Exception error) {
            handleMaskLoadError(error);
            return;
        }
        ImageDisplayerImpl imageDisplayerImpl = (ImageDisplayerImpl) imageDisplayer1;
        try {
            // Before the success handler, the loaded result first passes through
            // CachedMaskSuccessAction; the chain is then passed on through t.a, and its
            // subscription is registered with addDisposable.
            m_2 maskSingle =
                    t.a(imageDisplayer, imageDisplayerImpl.with(this), maskImageUrl, false, 4, null)
                            .a(new CachedMaskSuccessAction(this));
            i_2.a(maskSingle, "imageDisplayer.loadImage\u2026it)\n                    }");
            m_2 scheduledMaskSingle = t.a(maskSingle);
            CachedMaskLoadedHandler loadedHandler = new CachedMaskLoadedHandler(this);
            addDisposable(g_2.a(scheduledMaskSingle, new CachedMaskLoadErrorHandler(this), loadedHandler));
        } catch (Exception error) {
            handleMaskLoadError(error);
        }
    }

    /**
     * Used when no cached mask could be loaded. It records a cache-miss event and falls back to
     * editVm.createMask(). The retry button is not touched here.
     */
    public final void handleMaskLoadError(Throwable error) {
        AnalyticsManager analytics = this.analyticsManager;
        if (analytics == null) {
            i_2.b("analyticsManager");
            throw null;
        }
        analytics.logEvent(AnalyticsEvent.LOAD_MASK_BITMAP_FROM_CACHE_HANDLED_ERROR);
        EditViewModel editVm = this.editViewModel;
        if (editVm == null) {
            i_2.b("editViewModel");
            throw null;
        }
        editVm.createMask();
    }

    /**
     * If the workspace view exists, sets the original bitmap, redraws, and only then logs
     * LOAD_ORIGINAL_IMAGE; with no workspace nothing is logged.
     */
    public final void setOriginalBitmap(Bitmap bitmap) {
        WorkspaceView workspaceView = (WorkspaceView) findCachedView(R.id.workspace_view);
        if (workspaceView != null) {
            workspaceView.setOriginalBitmap(bitmap);
            workspaceView.invalidate();

            AnalyticsManager analytics = this.analyticsManager;
            if (analytics == null) {
                i_2.b("analyticsManager");
                throw null;
            }
            analytics.logEvent(AnalyticsEvent.LOAD_ORIGINAL_IMAGE);
        }
    }

    /**
     * Always leaves the loading fragment first. A null bitmap shows the retry button and a
     * non-null one hides it. Either way the bitmap, null included, is handed to the workspace,
     * which is then invalidated.
     */
    public final void applyMaskBitmap(Bitmap bitmap) {
        hideLoadingFragment();
        if (bitmap == null) {
            FloatingActionButton button = (FloatingActionButton) findCachedView(R.id.button_retry_create_mask);
            if (button != null) {
                button.e();
            }
        } else {
            hideRetryButton();
        }
        WorkspaceView workspace = (WorkspaceView) findCachedView(R.id.workspace_view);
        if (workspace != null) {
            workspace.setMaskBitmap(bitmap);
        }
        WorkspaceView workspace2 = (WorkspaceView) findCachedView(R.id.workspace_view);
        if (workspace2 != null) {
            workspace2.invalidate();
        }
    }

    /**
     * The ratio is width divided by height; 0 means fill the container. Example with a 1080 by
     * 1920 container (containerRatio 0.5625): a ratio of 1.0 is wider, so the height becomes
     * 1080/1.0 = 1080 and the view is shifted down by (1920-1080)/2 = 420. A ratio of 0.5 is
     * narrower, so the width becomes 1920*0.5 = 960 and the view is shifted right by (1080-960)/2
     * = 60.
     */
    public final void applyAspectRatio(float ratio) {
        // Nothing happens unless both the workspace and its container are in the current layout.
        if ((WorkspaceView) findCachedView(R.id.workspace_view) != null
                && (FrameLayout) findCachedView(R.id.workspace_container) != null) {
            View workspace = findCachedView(R.id.workspace_view);
            i_2.a(workspace, "workspace_view");
            ViewGroup.LayoutParams layoutParams = workspace.getLayoutParams();
            FrameLayout container = (FrameLayout) findCachedView(R.id.workspace_container);
            i_2.a(container, "workspace_container");
            int containerWidth = container.getWidth();
            container = (FrameLayout) findCachedView(R.id.workspace_container);
            i_2.a(container, "workspace_container");
            int containerHeight = container.getHeight();
            float width = containerWidth;
            float height = containerHeight;
            // If the container has no height yet, this division gives Infinity (or NaN when the
            // width is 0 too). A nonzero ratio is then never greater, so the else branch runs and
            // produces a width of 0.
            float containerRatio = width / height;

            String message = "container w " + containerWidth + " container h " + containerHeight;
            Object[] messageArgs = new Object[0];
            m.a.b_2.c.a(message, messageArgs);
            // For "fill the container", both translations are reset so that offsets from an
            // earlier ratio do not remain.
            if (ratio == 0.0F) {
                workspace = findCachedView(R.id.workspace_view);
                i_2.a(workspace, "workspace_view");
                workspace.setTranslationX(0.0F);
                workspace = findCachedView(R.id.workspace_view);
                i_2.a(workspace, "workspace_view");
                workspace.setTranslationY(0.0F);
                layoutParams.width = containerWidth;
                layoutParams.height = containerHeight;
            } else if (ratio > containerRatio) {
                int resize = (int) (width / ratio);
                workspace = findCachedView(R.id.workspace_view);
                i_2.a(workspace, "workspace_view");
                workspace.setTranslationX(0.0F);
                workspace = findCachedView(R.id.workspace_view);
                i_2.a(workspace, "workspace_view");
                workspace.setTranslationY((containerHeight - resize) / 2.0F);
                layoutParams.width = containerWidth;
                layoutParams.height = resize;
            } else {
                int resize = (int) (height * ratio);
                workspace = findCachedView(R.id.workspace_view);
                i_2.a(workspace, "workspace_view");
                workspace.setTranslationY(0.0F);
                workspace = findCachedView(R.id.workspace_view);
                i_2.a(workspace, "workspace_view");
                workspace.setTranslationX((containerWidth - resize) / 2.0F);
                layoutParams.height = containerHeight;
                layoutParams.width = resize;
            }

            workspace = findCachedView(R.id.workspace_view);
            i_2.a(workspace, "workspace_view");
            // The new layout size is applied and also passed to updateSize, so the workspace's own
            // size matches before the redraw.
            workspace.setLayoutParams(layoutParams);
            ((WorkspaceView) findCachedView(R.id.workspace_view)).updateSize(layoutParams.width, layoutParams.height);
            ((WorkspaceView) findCachedView(R.id.workspace_view)).invalidate();
        }
    }

    /**
     * Save path of the export. Without the write-storage permission it asks for it and keeps the
     * file in savedFile. With the permission it copies the file into the public Pictures folder.
     * Copy failures are reported as save errors, not thrown.
     */
    public final void saveFile(File fileToSave) {
        Context context = n();
        if (context == null) {
            i_2.a();
            throw null;
        }
        boolean permissionGranted;
        // A nonzero permission status leads to the request; only a status of 0 lets the copy go
        // ahead right away.
        if (b.i.b.a_2.a(context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            // the result comes back to the permission callback with request code 1488
            a(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1488);
            // Not being granted yet means the else branch below parks the file instead of copying
            // it.
            permissionGranted = false;
        } else {
            permissionGranted = true;
        }
        if (permissionGranted) {
            try {
                // "mounted" is the value of Environment.MEDIA_MOUNTED. Any other state raises an
                // exception, which the catch reports as a save error.
                if (!i_2.a((Object) Environment.getExternalStorageState(), (Object) "mounted")) {
                    throw new IllegalStateException("external storage is not writable");
                }

                File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // Files go into a fixed subfolder of Pictures. mkdirs returns false when the
                // folder already exists, and that result is not checked.
                File appDir = new File(externalDir, "Background Changer");
                appDir.mkdirs();

                // The copy keeps the exported file's name inside the app folder.
                String fileName = fileToSave.getName();
                File targetFile = new File(appDir, fileName);
                g.c.d_2.a(fileToSave, targetFile, false, 0, 6);
                Context requiredContext = ka();
                i_2.a(requiredContext, "requireContext()");
                String path = targetFile.getPath();
                i_2.a(path, "targetFile.path");
                // Registers the new file with the media scanner, so gallery apps can list it
                // without waiting for a rescan.
                MediaScannerConnection.scanFile(requiredContext, new String[]{path}, null, null);
                // Shows the full destination path to the user in a long toast.
                Toast.makeText(ka(), "Image saved in " + targetFile.getPath(), Toast.LENGTH_LONG).show();
            } catch (Exception error) {
                handleSaveOrShareError(error, false);
            }
        } else {
            // kept until the storage permission is granted
            this.savedFile = fileToSave;
        }
    }

    /**
     * Switches the top navigation host to the app-rating fragment.
     */
    public static final void openAppRateFragment(EditFragment fragment) {
        a.a.a.a.c_2.a(fragment.ja(), pics.phocus.autocrop.free.R.id.edit_top_nav_host_fragment)
                .a(pics.phocus.autocrop.free.R.id.app_rate_fragment, null, null);
    }

    /**
     * Shared failure path for export. It hides the loading state first so the spinner started in
     * exportResult ends. The share flag picks both the word used in the logged message and the
     * error string resource shown to the user.
     */
    public final void handleSaveOrShareError(Throwable error, boolean share) {
        hideLoading();
        String actionText = share ? "share" : "save";
        AnalyticsManager analytics = this.analyticsManager;
        if (analytics == null) {
            i_2.b("analyticsManager");
            throw null;
        }
        String message = c.a.a.a.a_2.a("Handle ", actionText, " result error");
        analytics.logError(error, message);
        EditViewModel editVm = this.editViewModel;
        if (editVm == null) {
            i_2.b("editViewModel");
            throw null;
        }
        editVm.showError(error, share
                ? pics.phocus.autocrop.free.R.string.error_share
                : pics.phocus.autocrop.free.R.string.error_save);
    }

    /**
     * Asks the workspace to recenter its content, if the view exists.
     */
    public final void recenterWorkspace() {
        WorkspaceView workspace = (WorkspaceView) findCachedView(R.id.workspace_view);
        if (workspace != null) {
            workspace.recenter();
        }
    }

    /**
     * Called with a finished export file. When share is true, it logs SHARE_RESULT and opens a
     * chooser that sends the file as a content URI. Otherwise it runs saveFile. Both paths then
     * call hideLoading, even when saveFile is still waiting for permission.
     */
    public static final void shareOrSaveFile(EditFragment fragment, File file, boolean share) {
        if (share) {
            AnalyticsManager analytics = fragment.analyticsManager;
            if (analytics == null) {
                i_2.b("analyticsManager");
                throw null;
            }
            analytics.logEvent(AnalyticsEvent.SHARE_RESULT);
            // The FileProvider authority comes from the fileprovider string resource, and it must
            // match the provider declared for the app, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(
                    fragment.ka(),
                    fragment.a(pics.phocus.autocrop.free.R.string.fileprovider),
                    file);
            fragment.a(Intent.createChooser(new Intent("android.intent.action.SEND")
                    .addFlags(1)
                    .putExtra("android.intent.extra.STREAM", uri)
                    .setType("image/*"), "Share via"));
        } else {
            fragment.saveFile(file);
        }

        fragment.hideLoading();
    }

    /**
     * Static forwarder so that load handlers can pass the original bitmap to the fragment.
     */
    public static final void onOriginalBitmap(EditFragment fragment, Bitmap bitmap) {
        fragment.setOriginalBitmap(bitmap);
    }

    /**
     * Static forwarder for original-image load failures.
     */
    public static final void onOriginalImageLoadErrorOf(EditFragment fragment, Throwable error) {
        fragment.handleOriginalImageError(error);
    }

    /**
     * Draws the new background and then logs that it was loaded and shown.
     */
    public static final void onBackgroundLoaded(EditFragment fragment, Bitmap bitmap) {
        fragment.setBackgroundBitmap(bitmap);
        AnalyticsManager analytics = fragment.analyticsManager;
        if (analytics == null) {
            i_2.b("analyticsManager");
            throw null;
        }
        analytics.logEvent(AnalyticsEvent.LOAD_AND_DISPLAY_BACKGROUND);
    }

    /**
     * Handles a background chosen by the user. It logs PICK_BACKGROUND with the image id, then
     * loads a resized copy with 1500 by 1500 as size arguments and the image's local flag. Success
     * goes to BackgroundLoadedHandler and failure to BackgroundLoadErrorHandler.
     */
    public static final void onBackgroundPicked(EditFragment fragment, BackgroundImage image) {
        AnalyticsManager analytics = fragment.analyticsManager;
        if (analytics == null) {
            i_2.b("analyticsManager");
            throw null;
        }
        String key = "imageId";
        String value = String.valueOf(image.getId());
        // A one-entry, unmodifiable map holding the id as a string under the key imageId.
        Map params = Collections.singletonMap(key, value);
        i_2.a(params, "java.util.Collections.si\u2026(pair.first, pair.second)");
        analytics.logEvent(AnalyticsEvent.PICK_BACKGROUND, params);
        ImageDisplayer imageDisplayer = fragment.imageDisplayer;
        if (imageDisplayer == null) {
            i_2.b("imageDisplayer");
            throw null;
        }
        ImageDisplayerImpl imageDisplayerImpl = (ImageDisplayerImpl) imageDisplayer;
        m_2 backgroundSingle = t.a(imageDisplayerImpl.loadResizedImage(
                imageDisplayerImpl.with(fragment),
                new Image(image.getUrl(), null, 2, null),
                1500,
                1500,
                image.isLocal()));
        BackgroundLoadedHandler loadedHandler = new BackgroundLoadedHandler(fragment);
        fragment.addDisposable(g_2.a(backgroundSingle, new BackgroundLoadErrorHandler(fragment), loadedHandler));
    }

    /**
     * Loads the mask from the given URL with the flag set to true, whereas loadMaskImage passes
     * false. The result goes through MaskSuccessAction before the handlers. Errors reach
     * MaskLoadErrorHandler, and the subscription is registered with addDisposable.
     */
    public static final void loadMask(EditFragment fragment, String url) {
        ImageDisplayer imageDisplayer = fragment.imageDisplayer;
        if (imageDisplayer == null) {
            i_2.b("imageDisplayer");
            throw null;
        }
        ImageDisplayerImpl imageDisplayerImpl = (ImageDisplayerImpl) imageDisplayer;
        m_2 maskSingle = imageDisplayerImpl.loadImage(imageDisplayerImpl.with(fragment), url, true)
                .a(new MaskSuccessAction(fragment));
        i_2.a(maskSingle, "imageDisplayer.loadImage\u2026ask(it)\n                }");
        m_2 scheduledMaskSingle = t.a(maskSingle);
        MaskLoadedHandler loadedHandler = new MaskLoadedHandler(fragment);
        fragment.addDisposable(g_2.a(scheduledMaskSingle, new MaskLoadErrorHandler(fragment), loadedHandler));
    }

    /**
     * Logs a freshly loaded mask with LOAD_MASK_BITMAP, which keeps it apart from the cached-mask
     * event, then applies it.
     */
    public static final void onMaskBitmapLoaded(EditFragment fragment, Bitmap bitmap) {
        AnalyticsManager analytics = fragment.analyticsManager;
        if (analytics == null) {
            i_2.b("analyticsManager");
            throw null;
        }
        analytics.logEvent(AnalyticsEvent.LOAD_MASK_BITMAP);
        fragment.applyMaskBitmap(bitmap);
    }

    /**
     * Logs the failure and applies a null mask, which leaves the loading fragment and shows the
     * retry button. The next two calls perform those same steps explicitly.
     */
    public static final void onMaskBitmapError(EditFragment fragment, Throwable error) {
        AnalyticsManager analytics = fragment.analyticsManager;
        if (analytics == null) {
            i_2.b("analyticsManager");
            throw null;
        }
        analytics.logError(error, "on load mask bitmap error");
        fragment.applyMaskBitmap((Bitmap) null);
        fragment.hideLoadingFragment();
        fragment.showRetryButton();
    }

    /**
     * Same as onMaskBitmapLoaded except for the analytics event, which records that the mask came
     * from the cache.
     */
    public static final void onMaskBitmapLoadedFromCache(EditFragment fragment, Bitmap bitmap) {
        AnalyticsManager analytics = fragment.analyticsManager;
        if (analytics == null) {
            i_2.b("analyticsManager");
            throw null;
        }
        analytics.logEvent(AnalyticsEvent.LOAD_MASK_BITMAP_FROM_CACHE);
        fragment.applyMaskBitmap(bitmap);
    }

    /**
     * A background failure is only logged. The workspace keeps whatever background it already had,
     * and the user sees no message.
     */
    public static final void onLoadAndDisplayBackgroundError(EditFragment fragment, Throwable error) {
        AnalyticsManager analytics = fragment.analyticsManager;
        if (analytics == null) {
            i_2.b("analyticsManager");
            throw null;
        }
        analytics.logError(error, "Handle load and display background error");
    }

    /**
     * Static forwarder into the cache-miss fallback, which creates a new mask.
     */
    public static final void onMaskLoadErrorOf(EditFragment fragment, Throwable error) {
        fragment.handleMaskLoadError(error);
    }

    /**
     * Static entry point that runs loadMaskImage again, showing the loading screen first.
     */
    public static final void startLoadingMask(EditFragment fragment) {
        fragment.loadMaskImage();
    }

    /**
     * Exports the workspace's result bitmap through the edit view model. The loading UI is shown
     * only when adInterstitial.show() returns false. Either way the export is subscribed, with
     * handlers that carry the share flag, so the result later goes to sharing or saving.
     * hideLoading, reached through shareOrSaveFile or handleSaveOrShareError, undoes the loading
     * UI.
     */
    public static final void exportResult(EditFragment fragment, boolean share) {
        AdInterstitial adInterstitial = fragment.adInterstitialShare;
        if (adInterstitial == null) {
            i_2.b("adInterstitialShare");
            throw null;
        }
        if (!adInterstitial.show()) {
            // Mirrors hideLoading: it shows the progress bar and the placeholder and sets the view
            // model's loading flag.
            ContentLoadingProgressBar loadBar = (ContentLoadingProgressBar) fragment.findCachedView(R.id.loading_progress_bar);
            if (loadBar != null) {
                loadBar.b();
            }

            View loadingPlaceholder = fragment.findCachedView(R.id.loading_placeholder);
            if (loadingPlaceholder != null) {
                loadingPlaceholder.setVisibility(View.VISIBLE);
            }

            EditViewModel editVm = fragment.editViewModel;
            if (editVm == null) {
                i_2.b("editViewModel");
                throw null;
            }
            editVm.setLoading(true);
        }

        EditViewModel editVm = fragment.editViewModel;
        if (editVm == null) {
            i_2.b("editViewModel");
            throw null;
        }
        // The result bitmap is read synchronously from the workspace view, at the moment of
        // export, before the single is built.
        m_2 exportSingle = t.a(editVm.exportResult(
                ((WorkspaceView) fragment.findCachedView(R.id.workspace_view)).getResultBitmap()));
        ExportResultHandler resultHandler = new ExportResultHandler(fragment, share);
        fragment.addDisposable(g_2.a(exportSingle, new ExportErrorHandler(fragment, share), resultHandler));
    }

    /**
     * Static forwarder for resetting the workspace.
     */
    public static final void resetWorkspaceOf(EditFragment fragment) {
        fragment.resetWorkspace();
    }

    /**
     * Resets the workspace view if it is in the current layout.
     */
    public final void resetWorkspace() {
        WorkspaceView workspace = (WorkspaceView) findCachedView(R.id.workspace_view);
        if (workspace != null) {
            workspace.reset();
        }
    }

    /**
     * Static forwarder that applies a new aspect ratio; as in applyAspectRatio, 0 means fill the
     * container.
     */
    public static final void applyAspectRatioOf(EditFragment fragment, float ratio) {
        fragment.applyAspectRatio(ratio);
    }

    /**
     * Static forwarder for setting a background bitmap.
     */
    public static final void setBackgroundBitmapOf(EditFragment fragment, Bitmap bitmap) {
        fragment.setBackgroundBitmap(bitmap);
    }

    /**
     * Static forwarder for applying a mask bitmap; null shows the retry button.
     */
    public static final void applyMaskBitmapOf(EditFragment fragment, Bitmap bitmap) {
        fragment.applyMaskBitmap(bitmap);
    }

    /**
     * Static forwarder into the shared save and share error path.
     */
    public static final void handleSaveOrShareErrorOf(EditFragment fragment, Throwable error, boolean share) {
        fragment.handleSaveOrShareError(error, share);
    }

    /**
     * Static forwarder that starts loading the original image.
     */
    public static final void loadOriginalImageOf(EditFragment fragment, Image image) {
        fragment.loadOriginalImage(image);
    }

    /**
     * Static forwarder that hides the retry button.
     */
    public static final void hideRetryButtonOf(EditFragment fragment) {
        fragment.hideRetryButton();
    }

    /**
     * Static access to the button adapter through the delegate.
     */
    public static final ButtonsAdapter buttonsAdapterOf(EditFragment fragment) {
        return fragment.getButtonsAdapter();
    }

    /**
     * Returns the edit view model, or throws if a(Context) has not assigned it yet.
     */
    public static final EditViewModel editViewModelOf(EditFragment fragment) {
        EditViewModel editVm = fragment.editViewModel;
        if (editVm == null) {
            i_2.b("editViewModel");
            throw null;
        }
        return editVm;
    }

    /**
     * Static forwarder for recentering the workspace.
     */
    public static final void recenterWorkspaceOf(EditFragment fragment) {
        fragment.recenterWorkspace();
    }

    // endregion
}
