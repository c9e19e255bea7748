package pics.phocus.autocrop.app.ui.fragments.config;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import org.koin.java.KoinJavaComponent;

import pics.phocus.autocrop.analytics.AnalyticsManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import pics.phocus.autocrop.free.R;

/**
 * Shows the config layout with an update button that opens the app's store listing.
 */

public final class ConfigFragment extends Fragment {

   public AnalyticsManager analyticsManager;

   @Override
   public void onAttach(Context context) {
      // A null context ends in a thrown exception. Koin injects before super.onAttach(context).
      if (context != null) {
         analyticsManager = KoinJavaComponent.get(AnalyticsManager.class);
         super.onAttach(context);
      } else {
         Intrinsics.checkNotNullParameter(context, "context");
         throw null;
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      ((MaterialButton) this.findCachedView(R.id.button_update)).setOnClickListener(v -> onUpdateButtonClicked(this));
   }

   @Override
   public void onResume() {
      super.onResume();
      AnalyticsManager analyticsManager = this.analyticsManager;
      if (analyticsManager == null) {
         Intrinsics.throwUninitializedPropertyAccessException("analyticsManager");
         throw null;
      }

      analyticsManager.logScreen(this);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearFindViewByIdCache();
   }

   public static final void onUpdateButtonClicked(ConfigFragment fragment) {
      fragment.openStoreListing();
   }

   public final void openStoreListing() {
      try {
         // The market URI is tried first. An ActivityNotFoundException switches to the https
         // listing, and an exception from that second call is not caught here.
         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().getPackageName())));
      } catch (ActivityNotFoundException e) {
         // No store app is installed, so the listing is opened in the browser
         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + requireContext().getPackageName())));
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if (inflater != null) {
         return inflater.inflate(R.layout.fragment_config, container, false);
      } else {
         Intrinsics.checkNotNullParameter(inflater, "inflater");
         throw null;
      }
   }

   public HashMap findViewCache;

   /**
    * Returns null without caching when getView() has no view. Otherwise the lookup result, even a null
    * one, is stored.
    */
   public View findCachedView(int viewId) {
      if (findViewCache == null) {
         findViewCache = new HashMap();
      }
      View view = (View) findViewCache.get(viewId);
      if (view == null) {
         View rootView = getView();
         if (rootView == null) {
            return null;
         }
         view = rootView.findViewById(viewId);
         findViewCache.put(viewId, view);
      }
      return view;
   }

   /**
    * Called from onDestroyView() so that lookups made after a new view is created do not return stale entries.
    */
   public void clearFindViewByIdCache() {
      HashMap cache = this.findViewCache;
      if (cache != null) {
         cache.clear();
      }
   }
}
