/*
 * Shows every RatioType in a horizontal RecyclerView and logs the screen through AnalyticsManager.
 * a(Context) obtains a RatioViewModel by passing ratioViewModelFactory to c_2.a. b(Bundle) then
 * wires the list to the adapter from getAdapter() and replaces the adapter's items with all enum
 * values. Views are looked up by id through a HashMap cache. U() empties that cache, so later
 * lookups search the root view again.
 */
package pics.phocus.autocrop.app.ui.fragments.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import a.a.a.a.c_2;

import b.o.z;
import b.x.O;

import e.a.a.a.a.b.t;

import g.a.a_2;
import g.a.b_2;
import g.d.b.l_2;
import g.d.b.n;
import g.f.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import pics.phocus.autocrop.app.analytics.AnalyticsManager;
import pics.phocus.autocrop.app.ui.fragments.base.BaseFragment;
import pics.phocus.autocrop.app.ui.fragments.edit.decoration.SpacingItemDecoration;
import pics.phocus.autocrop.app.ui.fragments.edit.ratio.RatioAdapter;
import pics.phocus.autocrop.model.RatioViewModel;
import pics.phocus.autocrop.model.ratio.RatioType;

/**
 * Show ratio fragment controls
 */
public final class RatioFragment extends BaseFragment {

    /**
     * Property metadata of the lazy adapter
     */
    public static final f_2[] delegatedProperties;

    /**
     * Factory to inject view model
     */
    public z.b_2 ratioViewModelFactory;

    /**
     * Ratio view model
     */
    public RatioViewModel ratioViewModel;

    /**
     * Analytics manager
     */
    public AnalyticsManager analyticsManager;

    /**
     * Cache of views found by id
     */
    public HashMap viewCache;

    /**
     * Lazily created adapter
     */
    public final g.c_2 adapterDelegate = t.a(new RatioAdapterProvider(this));

    static {
        // Builds a one-element array whose only entry describes the "adapter" property, including
        // the JVM signature of its getter.
        f_2[] properties = new f_2[1];
        l_2 adapterProperty = new l_2(n.a(RatioFragment.class), "adapter",
                "getAdapter()Lpics/phocus/autocrop/app/ui/fragments/edit/ratio/RatioAdapter;");
        n.a.a(adapterProperty);
        properties[0] = adapterProperty;
        delegatedProperties = properties;
    }

    /**
     * Log the screen
     */
    @Override
    public void X() {
        E = true;
        analyticsManager.logScreen(this);
    }

    /**
     * The view model is fetched right after O.a(this) and before super.a(context) runs.
     */
    @Override
    public void a(Context context) {
        O.a(this);
        ratioViewModel = (RatioViewModel) c_2.a(this, ratioViewModelFactory).a(RatioViewModel.class);
        super.a(context);
    }

    /**
     * Set up the ratio list and its adapter
     */
    @Override
    public void b(Bundle bundle) {
        E = true;
        // The same cached lookup is used for every id, so the RecyclerView is found once and
        // reused on later calls.
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(pics.phocus.autocrop.R.id.ratio_list);
        recyclerView.setHasFixedSize(true);
        // The adapter is attached before its items are filled at the end of this method.
        recyclerView.setAdapter(getAdapter());
        // Horizontal list
        LinearLayoutManager manager = new LinearLayoutManager(ka());
        manager.i(0);
        recyclerView.setLayoutManager(manager);
        // The spacing is read in whole pixels from the list_spacing dimension, so it follows
        // screen density.
        recyclerView.a(new SpacingItemDecoration(z().getDimensionPixelSize(pics.phocus.autocrop.free.R.dimen.list_spacing)));

        RatioType[] types = RatioType.values();
        int length = types.length;
        List list;
        // No types gives the list from b_2.a(), and exactly one gives an immutable singleton list.
        // Two or more give an ArrayList built from a_2 over the array. All three cases are copied
        // into the adapter below.
        if (length != 0) {
            if (length != 1) {
                list = new ArrayList<>(new a_2(types, false));
            } else {
                list = Collections.singletonList(types[0]);
            }
        } else {
            list = b_2.a();
        }

        RatioAdapter adapter = getAdapter();
        // Clearing before addAll means calling this again replaces the entries rather than
        // appending duplicates.
        adapter.items.clear();
        adapter.items.addAll(list);
        adapter.a.a();
    }

    /**
     * Provide default fragment view
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // With attachToRoot false the inflated view is returned without being added to group.
        return inflater.inflate(pics.phocus.autocrop.free.R.layout.fragment_ratio, group, false);
    }

    /**
     * Returns null if called before a(Context) has assigned the view model.
     */
    public static final RatioViewModel getRatioViewModel(RatioFragment fragment) {
        return fragment.ratioViewModel;
    }

    @Override
    public void U() {
        super.U();
        clearFindViewByIdCache();
    }

    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        // A lookup that found nothing stores null, so the next call for that id searches the root
        // again.
        if (view == null) {
            View root = G();
            // When G() returns null there is nothing to search, and nothing is cached.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearFindViewByIdCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * The items set in b(Bundle) only show in the list if this returns the same instance that was
     * handed to the RecyclerView.
     */
    public final RatioAdapter getAdapter() {
        return (RatioAdapter) adapterDelegate.a();
    }
}
