package pics.phocus.autocrop.app.ui.fragments.config;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.l.a.h_2;
import b.x.O;

import com.google.android.material.button.MaterialButton;

import crop.core.common.ViewIds;
import crop.core.common.app.analytics.AnalyticsManager;
import crop.core.common.app.analytics.AnalyticsManagerImpl;
import crop.core.common.app.ui.fragments.config.UpdateButtonClickListener;

import g.d.b.i_2;

import java.util.HashMap;

import pics.phocus.autocrop.free.R;

/**
 * Shows the config layout with an update button that opens the app's store listing.
 */

public final class ConfigFragment extends h_2 implements d.a.a.a_2 {
   public d.a.b_2<h_2> fragmentInjector;

   public AnalyticsManager analyticsManager;

   @Override
   public d.a.a_2<h_2> d() {
      d.a.b_2<h_2> injector = this.fragmentInjector;
      if (injector == null) {
         i_2.b("fragmentInjector");
         throw null;
      }
      return injector;
   }

   @Override
   public void a(Context context) {
      // A null context ends in a thrown exception. O.a(this) runs before super.a(context).
      if (context != null) {
         O.a(this);
         super.a(context);
      } else {
         i_2.a("context");
         throw null;
      }
   }

   @Override
   public void b(Bundle savedInstanceState) {
      E = true;
      ((MaterialButton) this.findCachedView(ViewIds.button_update)).setOnClickListener(new UpdateButtonClickListener(this));
   }

   @Override
   public void X() {
      E = true;
      AnalyticsManager analyticsManager = this.analyticsManager;
      if (analyticsManager == null) {
         i_2.b("analyticsManager");
         throw null;
      }

      ((AnalyticsManagerImpl) analyticsManager).trackScreen(this);
   }

   @Override
   public void U() {
      E = true;
      this.clearFindViewByIdCache();
   }

   public static final void onUpdateButtonClicked(ConfigFragment fragment) {
      fragment.openStoreListing();
   }

   public final void openStoreListing() {
      try {
         // The market URI is tried first. An ActivityNotFoundException switches to the https
         // listing, and an exception from that second call is not caught here.
         this.a(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=YOUR_APP_ID")));
      } catch (ActivityNotFoundException e) {
         // No store app is installed, so the listing is opened in the browser
         this.a(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID")));
      }

   }

   @Override
   public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if (inflater != null) {
         return inflater.inflate(R.layout.fragment_config, container, false);
      } else {
         i_2.a("inflater");
         throw null;
      }
   }

   public HashMap findViewCache;

   /**
    * Returns null without caching when G() has no view. Otherwise the lookup result, even a null
    * one, is stored.
    */
   public View findCachedView(int viewId) {
      if (findViewCache == null) {
         findViewCache = new HashMap();
      }
      View view = (View) findViewCache.get(viewId);
      if (view == null) {
         View rootView = G();
         if (rootView == null) {
            return null;
         }
         view = rootView.findViewById(viewId);
         findViewCache.put(viewId, view);
      }
      return view;
   }

   /**
    * Called from U() so that lookups made after a new view is created do not return stale entries.
    */
   public void clearFindViewByIdCache() {
      HashMap cache = this.findViewCache;
      if (cache != null) {
         cache.clear();
      }
   }
}
