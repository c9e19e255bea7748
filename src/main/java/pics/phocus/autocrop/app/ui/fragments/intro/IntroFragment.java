/*
 * Shows a two-page ViewPager, with pages titled by the photos and camera strings and tabs linked
 * to it, and logs the screen when X() runs. d() hands its fragmentInjector to callers. Child views
 * are found through an id-keyed HashMap cache that U() empties.
 */
package pics.phocus.autocrop.app.ui.fragments.intro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import b.l.a.h_2;
import b.l.a.o;
import b.x.O;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import pics.phocus.autocrop.app.analytics.AnalyticsManager;

/**
 * Class that shows Intro view
 */
public final class IntroFragment extends h_2 implements d.a.a.a_2 {

    /** Injector for child fragments */
    public d.a.b_2<h_2> fragmentInjector;

    /** Analytics manager */
    public AnalyticsManager analyticsManager;

    /** Cache of views found by id */
    public HashMap viewCache;

    /**
     * Only the view cache is reset here. Entries stored before would otherwise keep pointing at
     * views found earlier.
     */
    @Override
    public void U() {
        E = true;
        clearFindViewByIdCache();
    }

    /**
     * Log the screen
     */
    @Override
    public void X() {
        E = true;
        analyticsManager.logScreen(this);
    }

    @Override
    public void a(Context context) {
        // O.a(this) runs before super.a(context).
        O.a(this);
        super.a(context);
    }

    /**
     * Set up the pager and its tabs
     */
    @Override
    public void b(Bundle bundle) {
        E = true;
        ViewPager pager = (ViewPager) findCachedViewById(pics.phocus.autocrop.R.id.view_pager);
        // Page order is fixed: index 0 is the photos title and index 1 the camera title.
        String[] titles = new String[2];
        titles[0] = a(pics.phocus.autocrop.free.R.string.photos);
        titles[1] = a(pics.phocus.autocrop.free.R.string.camera);
        o childManager = m();
        // The pager adapter receives both titles and the manager returned by m().
        pager.setAdapter(new IntroPagerAdapter(titles, childManager));
        ((TabLayout) findCachedViewById(pics.phocus.autocrop.R.id.tab_layout))
                .setupWithViewPager((ViewPager) findCachedViewById(pics.phocus.autocrop.R.id.view_pager));
    }

    /**
     * Provide default fragment view
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(pics.phocus.autocrop.free.R.layout.fragment_intro, group, false);
    }

    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = G();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Returns the fragmentInjector field unchanged.
     */
    @Override
    public d.a.a_2<h_2> d() {
        return fragmentInjector;
    }

    /**
     * The map is kept and only emptied, and nothing happens if no lookup has created it yet.
     */
    public void clearFindViewByIdCache() {
        HashMap map = viewCache;
        if (map != null) {
            map.clear();
        }
    }
}
