/*
 * Shows a single button that sends the user to the store listing of another app. b attaches a
 * BuyerClickListener to the button. The static openStore forwards to openStorePage, which first
 * tries a market: URI and falls back to the store's web page when no activity can handle that URI.
 * Views are found through a per-instance cache that U clears.
 */
package pics.phocus.autocrop.app.ui.fragments.edit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import b.x.O;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import pics.phocus.autocrop.free.R;

import shared.module.core.ViewIds;
import shared.module.core.presentation.analytics.AnalyticsManager;
import shared.module.core.presentation.analytics.AnalyticsManagerImpl;
import shared.module.core.presentation.ui.fragments.base.BaseFragment;
import shared.module.core.presentation.ui.fragments.edit.BuyerClickListener;

public final class BuyerFragment extends BaseFragment {

    public AnalyticsManager analyticsManager;

    /** Tracks the Fragment as a screen. */
    @Override
    public void X() {
        E = true;
        // The manager is cast to AnalyticsManagerImpl, so any other injected implementation fails
        // with a ClassCastException.
        AnalyticsManager analyticsManager = this.analyticsManager;
        if (analyticsManager == null) {
            Intrinsics.b("analyticsManager");
            throw null;
        }
        ((AnalyticsManagerImpl) analyticsManager).trackScreen(this);
    }

    @Override
    public void onAttach(Context context) {
        // A null context ends in a throw before O.a(this) or super.onAttach runs.
        if (context == null) {
            Intrinsics.a("context");
            throw null;
        }
        O.a(this);
        super.onAttach(context);
    }

    @Override
    public void b(Bundle savedInstanceState) {
        E = true;

        AppCompatButton buyerButton = (AppCompatButton) _$_findCachedViewById(ViewIds.buyer_button);

        // Unlike the other edit fragments, a missing button is tolerated here: no listener is set
        // and nothing is thrown.
        if (buyerButton != null) {
            buyerButton.setOnClickListener(new BuyerClickListener(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            Intrinsics.a("inflater");
            throw null;
        }

        // The layout is returned unattached; attachToRoot is false.
        return inflater.inflate(R.layout.fragment_buyer, container, false);
    }

    /**
     * Static entry point that forwards to openStorePage.
     */
    public static final void openStore(BuyerFragment $this) {
        $this.openStorePage();
    }

    @Override
    public void U() {
        super.U();
        // Dropping cached views means a later lookup searches the current view instead of
        // returning views found earlier.
        clearFindViewByIdCache();
    }

    public HashMap viewCache;

    /**
     * Checks the cache first and searches the view from G() only on a miss. A null root returns
     * null without caching, and a null search result is cached but looked up again on the next
     * call.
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
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Returns the injected manager; an unset field ends in a throw instead of returning null.
     */
    public final AnalyticsManager getAnalyticsManager() {
        AnalyticsManager analyticsManager = this.analyticsManager;
        if (analyticsManager == null) {
            Intrinsics.b("analyticsManager");
            throw null;
        }

        return analyticsManager;
    }

    public final void openStorePage() {
        try {
            // The market: scheme is tried first. If no installed activity handles it,
            // startActivity throws ActivityNotFoundException and the same listing is opened as an
            // https page instead. A failure of that second call is not caught.
            this.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + "com.example.paid")));
        } catch (ActivityNotFoundException e) {
            this.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.paid")));
        }
    }
}
