/*
 * Hosts the nav host fragment, toolbar and an ad view, and handles up navigation and images shared
 * with the app. onCreate first needs the application to implement c_2, then builds the
 * SourceViewModel through viewModelFactory, wires navController, adds the ad view to the root
 * ConstraintLayout below the host fragment's view, loads the ad and observes the source URI. The
 * navController, sourceViewModel, adManager, viewModelFactory and fragmentInjector fields are read
 * by onCreate, n(), d() and the static helpers, and each read of an unset field ends in a throw.
 * findCachedView memoizes findViewById lookups for the root layout and toolbar.
 */
package pics.phocus.autocrop.app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import b.b.a.m_2;
import b.i.a.q;
import b.l.a.h_2;
import b.o.y;
import b.o.z;
import b.s.g_2;
import b.s.k_2;
import b.x.O;

import crop.core.common.ViewIds;
import crop.core.common.app.ads.AdManager;
import crop.core.common.app.ads.AdManagerImpl;
import crop.core.common.app.ui.DestinationChangedListener;
import crop.core.common.app.ui.SourceUriObserver;
import crop.core.common.viewmodel.SourceViewModel;

import d.a.b_2;
import d.a.c_2;

import g.d.b.i_2;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import pics.phocus.autocrop.free.R;

/**
 * The app's entry point. Holds the NavHostFragment, the Toolbar and the ad view,
 * and manages navigation between fragments.
 */

public final class MainActivity extends m_2 implements d.a.a.a_2 {
   /**
    * Assigned in onCreate from the lookup on R.id.nav_host_fragment; every reader in this class
    * checks it for null first and ends in a throw when it is unset.
    */
   public g_2 navController;

   public SourceViewModel sourceViewModel;

   public b_2<h_2> fragmentInjector;

   public z.b_2 viewModelFactory;

   public AdManager adManager;

   /**
    * Returns fragmentInjector as is, so an unset field ends in a throw rather than a null result.
    */
   @Override
   public d.a.a_2<h_2> d() {
      b_2<h_2> injector = this.fragmentInjector;
      if (injector == null) {
         i_2.b("fragmentInjector");
         throw null;
      }
      return injector;
   }

   /**
    * Navigates up. When only one destination is on the back stack, the task is restarted
    * with a deep link to the parent destination instead.
    */
   @Override
   public boolean n() {
      g_2 navController = this.navController;
      b.s.i_2 foundDestination = null;
      if (navController == null) {
         i_2.b("navController");
         throw null;
      }
      b.s.i_2 startDestination = navController.c();
      Set topLevelDestinations = new HashSet<>();
      k_2 graph;
      // Unwraps nested k_2 values by replacing each with graph.f(graph.j) until a value that is
      // not a k_2 remains.
      for (; startDestination instanceof k_2; startDestination = graph.f(graph.j)) {
         graph = (k_2) startDestination;
      }
      topLevelDestinations.add(startDestination.d);
      navController.b();
      // Counts only back stack entries whose a field is not a k_2, so graph entries are left out;
      // a count of exactly 1 takes the restart path below.
      int destinationCount = 0;
      for (b.s.d_2 entry : navController.h) {
         if (!(entry.a instanceof k_2)) {
            destinationCount++;
         }
      }
      boolean result = true;
      boolean navigatedUp;
      if (destinationCount == 1) {
         b.s.i_2 destination = navController.b();
         int destinationId;
         k_2 parent;
         // Climbs parent links while the parent's j equals the child's id. If the climb runs past
         // the root, n() returns false without starting anything.
         do {
            destinationId = destination.d;
            parent = destination.c_4;
            destination = parent;
            if (destination == null) {
               boolean parentFound = false;
               return !parentFound ? false : result;
            }
         } while (parent.j == destinationId);
         Context context = navController.a;
         Intent intent;
         if (context instanceof Activity) {
            intent = new Intent(context, context.getClass());
         } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
               intent = new Intent();
            }
         }
         intent.addFlags(268468224);
         k_2 navGraph = navController.c();
         int parentId = destination.d;
         if (navGraph != null) {
            // Breadth-first search for the parent destination in the graph
            ArrayDeque queue = new ArrayDeque<>();
            queue.add(navGraph);
            while (!queue.isEmpty() && foundDestination == null) {
               b.s.i_2 node = (b.s.i_2) queue.poll();
               // The loop condition checks foundDestination, so the search stops at the first
               // match, and continue keeps a matching node's children out of the queue.
               if (node.d == parentId) {
                  foundDestination = node;
                  continue;
               }
               if (node instanceof k_2) {
                  for (b.s.i_2 child : (k_2) node) {
                     queue.add(child);
                  }
               }
            }
            // A parentId that no node in the graph carries ends in an IllegalArgumentException
            // naming that destination.
            if (foundDestination == null) {
               String displayName = b.s.i_2.a(context, parentId);
               throw new IllegalArgumentException(c.a.a.a.a_2.a("navigation destination ", displayName,
                     " is unknown to this NavController"));
            }
            intent.putExtra("android-support-nav:controller:deepLinkIds", foundDestination.a());
         }
         // When navGraph is null the ids extra is never put, so this check throws
         // IllegalStateException, and its message depends on whether the graph was present.
         if (intent.getIntArrayExtra("android-support-nav:controller:deepLinkIds") == null) {
            if (navGraph == null) {
               throw new IllegalStateException("You must call setGraph() before constructing the deep link");
            }
            throw new IllegalStateException("You must call setDestination() before constructing the deep link");
         }
         q taskStackBuilder = new q(context);
         taskStackBuilder.a(new Intent(intent));
         // Each intent held in the builder's a_5 list gets the original intent under the
         // deep-link-intent key, so the started activities can read it back.
         for (int index = 0; index < taskStackBuilder.a_5.size(); index++) {
            taskStackBuilder.a_5.get(index).putExtra("android-support-nav:controller:deepLinkIntent", intent);
         }
         taskStackBuilder.a();
         // The host activity is finished after the new task is started, and n() reports true.
         Activity hostActivity = navController.b_4;
         if (hostActivity != null) {
            hostActivity.finish();
         }
         navigatedUp = true;
         return !navigatedUp ? false : result;
      }
      // With a count other than 1, navController.a is called with the current destination's id and
      // true, and its result is returned; an empty back stack returns false.
      if (!navController.h.isEmpty()) {
         navigatedUp = navController.a(navController.b().d, true);
         return !navigatedUp ? false : result;
      }
      navigatedUp = false;
      return !navigatedUp ? false : result;
   }

   /**
    * Injects the dependencies, sets up the toolbar and the navigation, adds the ad view to the
    * layout and starts observing the source image.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      O.b(this, "activity");
      Application application = this.getApplication();
      // Any application that does not implement c_2 fails here with a RuntimeException naming both
      // classes, before the view model or layout is set up.
      if (!(application instanceof c_2)) {
         throw new RuntimeException(String.format("%s does not implement %s",
               application.getClass().getCanonicalName(), c_2.class.getCanonicalName()));
      }
      d.a.a_2<Activity> activityInjector = ((c_2) application).a();
      O.a(activityInjector, "%s.activityInjector() returned null", application.getClass());
      activityInjector.a(this);
      // Read right after activityInjector.a(this); if the field is still null at this point,
      // onCreate ends in a throw.
      z.b_2 viewModelFactory = this.viewModelFactory;
      if (viewModelFactory == null) {
         i_2.b("viewModelFactory");
         throw null;
      }
      y viewModel = a.a.a.a.c_2.a(this, viewModelFactory).a(SourceViewModel.class);
      i_2.a(viewModel, "ViewModelProviders.of(th…rceViewModel::class.java]");
      this.sourceViewModel = (SourceViewModel) viewModel;
      // super.onCreate runs only after the view model is stored, and the layout is set right after
      // it, so every findCachedView call below relies on this order.
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_main);
      // Setup toolbar
      this.a((Toolbar) this.findCachedView(ViewIds.toolbar));
      // Setup navigation controller
      g_2 foundNavController = a.a.a.a.c_2.a(this, R.id.nav_host_fragment);
      i_2.a(foundNavController, "Navigation.findNavContro…, R.id.nav_host_fragment)");
      this.navController = foundNavController;
      g_2 navController = this.navController;
      if (navController == null) {
         i_2.b("navController");
         throw null;
      }
      // Registers the destination listener and reports the current destination to it
      DestinationChangedListener destinationListener = new DestinationChangedListener(this);
      if (!navController.h.isEmpty()) {
         b.s.d_2 backStackEntry = navController.h.peekLast();
         destinationListener.a(navController, backStackEntry.a, backStackEntry.b);
      }
      navController.k.add(destinationListener);
      AdManager adManager = this.adManager;
      if (adManager == null) {
         i_2.b("adManager");
         throw null;
      }
      // Adds the ad view to the root layout and constrains the nav host fragment to it
      View adView = ((AdManagerImpl) adManager).createAdView(this);
      // The generated id lets the host view's layout params point at the ad view further down.
      adView.setId(View.generateViewId());
      adView.setMinimumHeight(this.getResources().getDimensionPixelSize(R.dimen.ad_min_height));
      // -2 is the wrap-content size for both sides. q, s and k are set to 0, and i to the host
      // view's id, or -1 when the host fragment has no view yet.
      ConstraintLayout.a_2 adLayoutParams = new ConstraintLayout.a_2(-2, -2);
      adLayoutParams.q = 0;
      adLayoutParams.s = 0;
      adLayoutParams.k = 0;
      h_2 navHostFragment = this.h().a(ViewIds.nav_host_fragment);
      i_2.a(navHostFragment, "nav_host_fragment");
      View navHostView = navHostFragment.G();
      adLayoutParams.i = navHostView != null ? navHostView.getId() : -1;
      adLayoutParams.bottomMargin = this.getResources().getDimensionPixelSize(R.dimen.default_margin);
      ((ConstraintLayout) this.findCachedView(ViewIds.root_layout)).addView(adView, adLayoutParams);
      // The host view's params are changed only if the view exists; its j is then pointed at the
      // ad view's id with the default bottom margin.
      h_2 hostFragment = this.h().a(ViewIds.nav_host_fragment);
      i_2.a(hostFragment, "nav_host_fragment");
      View hostView = hostFragment.G();
      if (hostView != null) {
         h_2 currentHostFragment = this.h().a(ViewIds.nav_host_fragment);
         i_2.a(currentHostFragment, "nav_host_fragment");
         View currentHostView = currentHostFragment.G();
         ViewGroup.LayoutParams layoutParams;
         if (currentHostView != null) {
            layoutParams = currentHostView.getLayoutParams();
         } else {
            layoutParams = null;
         }

         ConstraintLayout.a_2 hostLayoutParams = (ConstraintLayout.a_2) (!(layoutParams instanceof ConstraintLayout.a_2) ? null
               : layoutParams);
         if (hostLayoutParams != null) {
            hostLayoutParams.j = adView.getId();
            hostLayoutParams.bottomMargin = this.getResources().getDimensionPixelSize(R.dimen.default_margin);
         } else {
            hostLayoutParams = null;
         }

         hostView.setLayoutParams(hostLayoutParams);
      }

      ((ConstraintLayout) this.findCachedView(ViewIds.root_layout)).requestLayout();
      AdManager adLoader = this.adManager;
      if (adLoader == null) {
         i_2.b("adManager");
         throw null;
      }

      ((AdManagerImpl) adLoader).loadAd(adView);
      SourceViewModel sourceViewModel = this.sourceViewModel;
      if (sourceViewModel == null) {
         i_2.b("sourceViewModel");
         throw null;
      }

      sourceViewModel.getSourceUri().a(this, new SourceUriObserver(this));
      SourceViewModel currentSourceViewModel = this.sourceViewModel;
      if (currentSourceViewModel == null) {
         i_2.b("sourceViewModel");
         throw null;
      }

      currentSourceViewModel.initialize();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      // A null outState ends in a throw.
      if (outState != null) {
         // The state is saved into a fresh bundle, so nothing is written into outState
         super.onSaveInstanceState(new Bundle());
      } else {
         i_2.a("outState");
         throw null;
      }
   }

   /**
    * Returns the navController field, ending in a throw when onCreate has not set it yet.
    */
   public static final g_2 getNavController(MainActivity activity) {
      g_2 navController = activity.navController;
      if (navController == null) {
         i_2.b("navController");
         throw null;
      }

      return navController;
   }

   public static final void handleSendIntent(MainActivity activity) {
      // When the app handles android share action intent the image need to be loaded immediately if possible
      Intent intent = activity.getIntent();
      // Only SEND intents are handled; a null intent or any other action leaves the activity
      // unchanged.
      if (intent != null && i_2.a((Object) intent.getAction(), (Object) "android.intent.action.SEND")) {
         Uri uri;
         try {
            // Only the first ClipData item is read, and any exception while reading it counts as
            // no URI, which leads to the toast.
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
               ClipData.Item item = clipData.getItemAt(0);
               if (item != null) {
                  uri = item.getUri();
               } else {
                  uri = null;
               }
            } else {
               uri = null;
            }
         } catch (Exception e) {
            uri = null;
         }

         if (uri != null) {
            SourceViewModel sourceViewModel = activity.sourceViewModel;
            if (sourceViewModel == null) {
               i_2.b("sourceViewModel");
               throw null;
            }

            sourceViewModel.setSourceUri(uri);

            try {
               g_2 navController = activity.navController;
               if (navController == null) {
                  i_2.b("navController");
                  throw null;
               }

               // Navigates by the action that leads from the intro destination to the crop
               // destination; the fallback runs only when this call throws
               // IllegalArgumentException.
               navController.a(R.id.action_intro_fragment_to_crop_fragment, null, null);
            } catch (IllegalArgumentException e) {
               // Falls back to navigating to the crop fragment directly
               g_2 navController = activity.navController;
               if (navController == null) {
                  i_2.b("navController");
                  throw null;
               }

               navController.a(R.id.crop_fragment, null, null);
            }
         } else {
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity, (CharSequence) "Cannot load this image!", 0).show();
         }
      }
   }

   /**
    * Maps view ids to views for findCachedView; it is created on the first lookup and never
    * cleared in this class.
    */
   public HashMap findViewCache;

   /**
    * A cached null counts as a miss, so an id missing from the layout is looked up again on every
    * call.
    */
   public View findCachedView(int viewId) {
      if (findViewCache == null) {
         findViewCache = new HashMap();
      }
      View view = (View) findViewCache.get(viewId);
      if (view == null) {
         view = findViewById(viewId);
         findViewCache.put(viewId, view);
      }
      return view;
   }
}
