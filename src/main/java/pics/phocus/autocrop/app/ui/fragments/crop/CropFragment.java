/*
 * Runs a manual crop screen. In onAttach it injects dependencies and gets a CropViewModel scoped
 * to this fragment and a SourceViewModel scoped to the activity. Once the activity is created it
 * clears the CropImageView, observes the source LiveData and asks for the source to load.
 * handleImageLoaded then either restores crop-view state held by CropViewModel or selects the
 * whole image. Menu items flip, rotate, or crop and pass the result to cropViewModel.cropImage.
 * onStop copies the view state into the view model so it survives the view, and views are looked
 * up through an id cache that onDestroyView empties.
 */
package pics.phocus.autocrop.app.ui.fragments.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.fragment.NavHostFragment;

import autocrop.app.analytics.AnalyticsEvent;
import autocrop.app.analytics.AnalyticsManager;
import autocrop.app.image.ImageDisplayer;
import autocrop.app.ui.fragments.base.BaseFragment;
import autocrop.app.ui.fragments.crop.CropErrorConsumer;
import autocrop.app.ui.fragments.crop.CropImageRunnable;
import autocrop.app.ui.fragments.crop.CropSuccessConsumer;
import autocrop.app.ui.fragments.crop.SourceObserver;
import autocrop.viewmodel.CropViewModel;
import autocrop.viewmodel.SourceViewModel;

import common.rx.RxConverter;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.Completable;
import io.reactivex.rxkotlin.SubscribersKt;

import java.util.HashMap;

import pics.phocus.autocrop.domain.entity.Image;
import pics.phocus.autocrop.free.R;
import pics.phocus.libs.imagecropper.CropImageView;

/**
 * Fragment that controls manual image cropping.
 */
public final class CropFragment extends BaseFragment {

    /**
     * Nothing in this class assigns these two or the factories below; they are first read in
     * onAttach, after AndroidSupportInjection.inject(this) has run.
     */
    public ImageDisplayer   imageDisplayer;
    public AnalyticsManager analyticsManager;

    /**
     * The crop model is per fragment, while the source model comes from the activity's store, so
     * every fragment of the same activity asking with SourceViewModel.class gets the same
     * instance.
     */
    public CropViewModel  cropViewModel;
    public SourceViewModel sourceViewModel;

    /**
     * Read and written only through the static accessors below; this class never runs it itself.
     */
    public Runnable pendingAction;

    public ViewModelProvider.Factory cropViewModelFactory;
    public ViewModelProvider.Factory sourceViewModelFactory;

    /**
     * Maps a view id to the View found under getView(); it is emptied in onDestroyView so views
     * from a destroyed hierarchy are not handed out again.
     */
    public HashMap _$_findViewCache;

    /**
     * The fragment is passed in explicitly, so this can be called without an instance receiver; a
     * crop failure is only tracked, and the screen stays as it is.
     */
    public static final void handleCropImageError(CropFragment fragment, Throwable error) {
        fragment.analyticsManager.trackError(error, "Handle crop image error");
    }

    public static final void handleCropImageComplete(CropFragment fragment) {
        fragment.analyticsManager.trackEvent(AnalyticsEvent.CROP_IMAGE);
        try {
            // This action id only resolves when the current destination is the crop screen;
            // navigate throws IllegalArgumentException otherwise, which sends control to the
            // fallback below.
            NavHostFragment.findNavController(fragment).navigate(R.id.action_crop_fragment_to_edit_fragment, null, null);
        } catch (IllegalArgumentException e) {
            // The action is not known from the current destination, go to the edit screen directly
            NavHostFragment.findNavController(fragment).navigate(R.id.edit_fragment, null, null);
        }
    }

    public static final void handleImageLoaded(CropFragment fragment, Bitmap bitmap) {
        fragment.analyticsManager.trackEvent(AnalyticsEvent.CROP_IMAGE_LOAD);
        // A non-null Bundle means crop-view state is held in the view model; in that branch the
        // state is applied before the bitmap is set, and no crop rectangle is forced.
        Bundle savedState = (Bundle) fragment.cropViewModel.getSavedState().getValue();
        if (savedState != null) {
            CropImageView view = (CropImageView) fragment._$_findCachedViewById(R.id.crop_image_view);
            if (view != null) {
                view.restoreState(savedState);
            }
            CropImageView view1 = (CropImageView) fragment._$_findCachedViewById(R.id.crop_image_view);
            if (view1 != null) {
                view1.setImageBitmap(bitmap);
            }
        } else {
            CropImageView view = (CropImageView) fragment._$_findCachedViewById(R.id.crop_image_view);
            if (view != null) {
                view.setImageBitmap(bitmap);
            }
            // For a 4000x3000 bitmap the rectangle below becomes Rect(0, 0, 4000, 3000), the full
            // image.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Without a saved state the crop area covers the whole image
            CropImageView view1 = (CropImageView) fragment._$_findCachedViewById(R.id.crop_image_view);
            if (view1 != null) {
                view1.setCropRect(new Rect(0, 0, width, height));
            }
        }
    }

    public static final void handleImageLoadError(CropFragment fragment, Throwable error) {
        fragment.analyticsManager.trackError(error, "Handle crop image load error");
    }

    /**
     * Static accessors for pendingAction and createImageRunnable, so code holding only a
     * CropFragment reference can reach them.
     */
    public static final Runnable access$getPendingAction$p(CropFragment fragment) {
        return fragment.pendingAction;
    }

    public static final Runnable access$createImageRunnable(CropFragment fragment, Image image) {
        return fragment.createImageRunnable(image);
    }

    public static final void access$setPendingAction$p(CropFragment fragment, Runnable pendingAction) {
        fragment.pendingAction = pendingAction;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        // Must come before the two ViewModelProviders calls, because they read
        // cropViewModelFactory and sourceViewModelFactory.
        AndroidSupportInjection.inject(this);

        CropViewModel viewModel = ViewModelProviders.of(this, cropViewModelFactory).get(CropViewModel.class);
        this.cropViewModel = viewModel;

        SourceViewModel viewModel1 = ViewModelProviders.of(requireActivity(), sourceViewModelFactory).get(SourceViewModel.class);
        this.sourceViewModel = viewModel1;

        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_crop, menu);

        // Tint the menu icons with the text color used on the primary color
        Context ctx = requireContext();
        // Items without an icon are skipped; each icon is wrapped first so DrawableCompat.setTint
        // applies on every API level.
        int size = menu.size();

        for (int i = 0; i < size; ++i) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                Drawable navMenuIconDrawable = DrawableCompat.wrap(item.getIcon());
                DrawableCompat.setTint(navMenuIconDrawable, ContextCompat.getColor(ctx, R.color.colorTextOnPrimary));
                item.setIcon(navMenuIconDrawable);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((CropImageView) _$_findCachedViewById(R.id.crop_image_view)).setImageBitmap(null);
        // The observer is tied to the fragment lifecycle, not the view's, so it would survive a
        // view rebuild; removing earlier observers first keeps a second onActivityCreated from
        // adding a duplicate. loadSource then triggers the load whose result the observer
        // receives.
        LiveData sourceLiveData = sourceViewModel.getSourceLiveData();
        SourceObserver observer = new SourceObserver<>(this);
        sourceLiveData.removeObservers(this);
        sourceLiveData.observe(this, observer);
        sourceViewModel.loadSource();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Hand the crop view's state over to the view model
        Parcelable cropImageViewState = ((CropImageView) _$_findCachedViewById(R.id.crop_image_view)).saveState();
        // saveState may return null or a Parcelable other than Bundle; in both cases the view
        // model is left unchanged.
        if (!(cropImageViewState instanceof Bundle)) {
            cropImageViewState = null;
        }
        Bundle savedState = (Bundle) cropImageViewState;
        if (savedState != null) {
            cropViewModel.restoreState(savedState);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        analyticsManager.trackScreen(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One lookup serves every branch; branches that do not use the view never dereference it.
        CropImageView cropImageView = (CropImageView) _$_findCachedViewById(R.id.crop_image_view);
        switch (item.getItemId()) {
            case R.id.action_flip_horizontal:
                cropImageView.flipHorizontally();
                return true;
            case R.id.action_rotate:
                // Each press turns the image a further 90 degrees, so four presses bring it back
                // to the start.
                cropImageView.rotateImage(90);
                return true;
            case R.id.action_next:
                Bitmap croppedBitmap = cropImageView.getCroppedImage();

                // When getCroppedImage yields null nothing is started, yet the item still counts
                // as handled.
                if (croppedBitmap != null) {
                    final Completable resultSen = RxConverter.applySchedulers(cropViewModel.cropImage(croppedBitmap));

                    // The subscription is handed to the base class via addDisposable; success and
                    // failure are routed to the two consumer objects built with this fragment.
                    addDisposable(
                            SubscribersKt.subscribeBy(
                                    resultSen,
                                    new CropSuccessConsumer(this),
                                    new CropErrorConsumer(this)
                            )
                    );
                }

                return true;
            default:
                // Unknown ids return false so other handlers can still process the item.
                return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the hierarchy just destroyed, so the cache is emptied before
        // a later onCreateView builds new ones.
        _$_clearFindViewByIdCache();
    }

    public final ImageDisplayer getImageDisplayer() {
        return this.imageDisplayer;
    }

    /**
     * Builds a new CropImageRunnable bound to this fragment and the given image on each call.
     */
    public final Runnable createImageRunnable(Image image) {
        return new CropImageRunnable(this, image);
    }

    /**
     * On a miss it searches under getView() and stores the result; with no root view (before
     * onCreateView or after onDestroyView) it returns null without caching. For example, the first
     * call for crop_image_view does findViewById, and later calls return the stored view.
     */
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = _$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
