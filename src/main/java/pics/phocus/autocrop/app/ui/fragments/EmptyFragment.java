/*
 * Inflates fragment_empty without attaching it to the container, and empties the view cache when
 * the view is destroyed.
 */
package pics.phocus.autocrop.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import pics.phocus.autocrop.free.R;

/**
 * A fragment that only shows the empty layout.
 */

public final class EmptyFragment extends Fragment {
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if (inflater != null) {
         return inflater.inflate(R.layout.fragment_empty, container, false);
      } else {
         Intrinsics.checkNotNullParameter(inflater, "inflater");
         throw null;
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearFindViewByIdCache();
   }

   public HashMap findViewCache;

   /**
    * A null cache is skipped; clearing the map keeps it allocated for later lookups.
    */
   public void clearFindViewByIdCache() {
      HashMap cache = this.findViewCache;
      if (cache != null) {
         cache.clear();
      }
   }
}
