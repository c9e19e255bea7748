/*
 * Koin module wiring Firebase Analytics, an AnalyticsManager on top of it and the Play in-app
 * review manager as singletons from the Android context.
 */
package pics.phocus.autocrop.app.di.analytics

import android.content.Context
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import pics.phocus.autocrop.analytics.AnalyticsManager
import pics.phocus.autocrop.analytics.FirebaseAnalyticsManager

val analyticsModule = module {
    single<FirebaseAnalytics> {
        FirebaseAnalytics.getInstance(androidContext())
    }

    single<AnalyticsManager> {
        // Wraps the FirebaseAnalytics singleton above, so both share one instance.
        FirebaseAnalyticsManager(get<FirebaseAnalytics>())
    }

    single<ReviewManager> {
        // Takes the Context registered with Koin, the same one androidContext() reads.
        ReviewManagerFactory.create(get<Context>())
    }
}
