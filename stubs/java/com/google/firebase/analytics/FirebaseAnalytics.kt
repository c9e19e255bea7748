// Stand-in for the analytics service SDK, which is not served: events and user ids are dropped.
@file:Suppress("UNUSED_PARAMETER")

package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {}

    fun setUserId(id: String?) {}

    companion object {
        private val instance = FirebaseAnalytics()

        fun getInstance(context: Context) = instance
    }
}
