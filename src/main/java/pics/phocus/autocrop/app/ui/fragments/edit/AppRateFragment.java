/*
 * Shows a short rating flow inside the edit screen as three panels of views in a single layout: a
 * first question with yes and no buttons, a prompt with a rate button, and a feedback form with a
 * send button. hideAllViews hides every panel view, and each step that shows a panel calls it
 * first so only that panel is visible. Five buttons get ButtonClickListener objects numbered 0 to
 * 4, and the static access and show methods let code outside the class drive the panels. Opening
 * the store or sending feedback both mark rating as handled in EditViewModel, then swap the edit
 * top nav host to an empty fragment.
 */
package pics.phocus.autocrop.app.ui.fragments.edit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import autocrop.app.analytics.AnalyticsEvent;
import autocrop.app.analytics.AnalyticsManager;
import autocrop.app.ui.fragments.base.BaseFragment;
import autocrop.viewmodel.EditViewModel;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dagger.android.support.AndroidSupportInjection;

import java.util.Collections;
import java.util.HashMap;

import listeners.ButtonClickListener;

import pics.phocus.autocrop.free.R;

/**
 * Manages Google Play store rating flow.
 */
public final class AppRateFragment extends BaseFragment {

    /**
     * Read in onAttach after AndroidSupportInjection.inject(this); nothing in this class assigns
     * it.
     */
    public ViewModelProvider.Factory editViewModelFactory;

    /**
     * Taken from the parent fragment's store, so markAppRatingHandled acts on the same instance
     * the parent fragment uses.
     */
    public EditViewModel editViewModel;

    public AnalyticsManager analyticsManager;

    public HashMap _$_findViewCache;

    /**
     * Hides every panel, then shows only please_rate_text and button_rate.
     */
    public static final void showRatePrompt(AppRateFragment fragment) {
        fragment.hideAllViews();

        AppCompatTextView pleaseRateText = (AppCompatTextView) fragment._$_findCachedViewById(R.id.please_rate_text);
        pleaseRateText.setVisibility(View.VISIBLE);

        MaterialButton buttonRate = (MaterialButton) fragment._$_findCachedViewById(R.id.button_rate);
        buttonRate.setVisibility(View.VISIBLE);
    }

    public static final void showFeedbackForm(AppRateFragment fragment) {
        fragment.hideAllViews();

        LinearLayout whatIsWrongInput = (TextInputLayout) fragment._$_findCachedViewById(R.id.what_is_wrong_input);
        whatIsWrongInput.setVisibility(View.VISIBLE);

        TextInputEditText inputEditText = (TextInputEditText) fragment._$_findCachedViewById(R.id.what_is_wrong_input_edit_text);
        // The text is cleared each time the form opens, so earlier input is not sent again.
        inputEditText.setText("");

        AppCompatTextView whatIsWrongText = (AppCompatTextView) fragment._$_findCachedViewById(R.id.what_is_wrong_text);
        whatIsWrongText.setVisibility(View.VISIBLE);

        ImageButton buttonSend = (AppCompatImageButton) fragment._$_findCachedViewById(R.id.button_send);
        buttonSend.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        analyticsManager.trackScreen(this);
    }

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);

        // requireParentFragment throws IllegalStateException when this fragment is not nested in
        // another fragment.
        Fragment parentFragment = requireParentFragment();
        EditViewModel viewModel = ViewModelProviders.of(parentFragment, editViewModelFactory).get(EditViewModel.class);
        this.editViewModel = viewModel;

        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hiding everything first means the flow starts at the first question whatever the
        // layout's default visibilities are.
        hideAllViews();

        AppCompatTextView appRateText = (AppCompatTextView) _$_findCachedViewById(R.id.app_rate_text);
        appRateText.setVisibility(View.VISIBLE);

        MaterialButton buttonYes = (MaterialButton) _$_findCachedViewById(R.id.button_yes);
        buttonYes.setVisibility(View.VISIBLE);

        MaterialButton buttonNo = (MaterialButton) _$_findCachedViewById(R.id.button_no);
        buttonNo.setVisibility(View.VISIBLE);

        ((MaterialButton) _$_findCachedViewById(R.id.button_yes)).setOnClickListener(new ButtonClickListener(0, this));
        ((MaterialButton) _$_findCachedViewById(R.id.button_no)).setOnClickListener(new ButtonClickListener(1, this));
        ((AppCompatImageButton) _$_findCachedViewById(R.id.button_send)).setOnClickListener(new ButtonClickListener(2, this));
        ((MaterialButton) _$_findCachedViewById(R.id.button_rate)).setOnClickListener(new ButtonClickListener(3, this));
        ((AppCompatImageButton) _$_findCachedViewById(R.id.button_close)).setOnClickListener(new ButtonClickListener(4, this));
    }

    /**
     * Looks up the controller of the edit_top_nav_host_fragment host through the activity, rather
     * than the controller that owns this fragment, and shows empty_fragment there.
     */
    public final void navigateToEmptyFragment() {
        Navigation.findNavController(requireActivity(), R.id.edit_top_nav_host_fragment)
                .navigate(R.id.empty_fragment, null, null);
    }

    public final void sendBadReviewFeedback() {
        // When the text is null no analytics event is sent, but the toast, the handled mark and
        // the navigation still happen; otherwise the text goes under the key message.
        Editable text = ((TextInputEditText) _$_findCachedViewById(R.id.what_is_wrong_input_edit_text)).getText();

        if (text != null) {
            analyticsManager.trackEvent(AnalyticsEvent.APP_RATE_BAD_REVIEW, Collections.singletonMap("message", text.toString()));
        }

        Toast.makeText(requireContext(), getString(R.string.thank_you_text), Toast.LENGTH_SHORT).show();
        // Marked handled before navigating, in the same order as openStoreRating.
        editViewModel.markAppRatingHandled();
        navigateToEmptyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_rate, container, false);
    }

    /**
     * Static accessors that let code holding only an AppRateFragment reference start the store,
     * close the panel or send feedback.
     */
    public static final void access$openStoreRating(AppRateFragment fragment) {
        fragment.openStoreRating();
    }

    public static final void access$navigateToEmptyFragment(AppRateFragment fragment) {
        fragment.navigateToEmptyFragment();
    }

    public static final void access$sendBadReviewFeedback(AppRateFragment fragment) {
        fragment.sendBadReviewFeedback();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the view just destroyed, so they must not be served to the
        // next view.
        _$_clearFindViewByIdCache();
    }

    /**
     * On a miss it searches under getView() and stores the result; with no root view it returns
     * null without caching. For example, button_yes is looked up once in hideAllViews and served
     * from the map when onActivityCreated shows it again.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public final AnalyticsManager getAnalyticsManager() {
        return this.analyticsManager;
    }

    /**
     * Tries the store app's URI first; ActivityNotFoundException means no app handles it, so the
     * web page is opened instead. Either way rating is then marked handled and the panel closes.
     */
    public final void openStoreRating() {
        try {
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=pics.phocus.autocrop.free"));
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException anfex) {
            // No store app installed, open the store page in a browser
            Intent playStoreIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=pics.phocus.autocrop.free"));
            startActivity(playStoreIntent2);
        }
        editViewModel.markAppRatingHandled();
        navigateToEmptyFragment();
    }

    /**
     * Uses GONE rather than INVISIBLE so hidden panels take no layout space; button_close is not
     * touched here, so its visibility stays as the layout sets it.
     */
    public final void hideAllViews() {
        AppCompatTextView appRateText = (AppCompatTextView) _$_findCachedViewById(R.id.app_rate_text);
        appRateText.setVisibility(View.GONE);

        MaterialButton buttonYes = (MaterialButton) _$_findCachedViewById(R.id.button_yes);
        buttonYes.setVisibility(View.GONE);

        MaterialButton buttonNo = (MaterialButton) _$_findCachedViewById(R.id.button_no);
        buttonNo.setVisibility(View.GONE);

        AppCompatTextView pleaseRateText = (AppCompatTextView) _$_findCachedViewById(R.id.please_rate_text);
        pleaseRateText.setVisibility(View.GONE);

        MaterialButton buttonRate = (MaterialButton) _$_findCachedViewById(R.id.button_rate);
        buttonRate.setVisibility(View.GONE);

        LinearLayout whatIsWrongInput = (TextInputLayout) _$_findCachedViewById(R.id.what_is_wrong_input);
        whatIsWrongInput.setVisibility(View.GONE);

        AppCompatTextView whatIsWrongText = (AppCompatTextView) _$_findCachedViewById(R.id.what_is_wrong_text);
        whatIsWrongText.setVisibility(View.GONE);

        ImageButton buttonSend = (AppCompatImageButton) _$_findCachedViewById(R.id.button_send);
        buttonSend.setVisibility(View.GONE);

    }
}
