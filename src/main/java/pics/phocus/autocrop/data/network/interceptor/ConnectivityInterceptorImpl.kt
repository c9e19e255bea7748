/*
 * Stops a request before it is sent when the device reports no connected active network. It throws
 * NoConnectivityException instead of calling the rest of the chain.
 */
package pics.phocus.autocrop.data.network.interceptor

import android.content.Context
import android.net.ConnectivityManager

import okhttp3.Interceptor
import okhttp3.Response

import pics.phocus.autocrop.utils.exceptions.NoConnectivityException

class ConnectivityInterceptorImpl(
    context: Context
) : ConnectivityInterceptor {

    /**
     * Keeping the application context means the interceptor holds no reference to a shorter-lived
     * Context passed in.
     */
    private val appContext = context.applicationContext

    override fun intercept(chain: Interceptor.Chain): Response {
        if (isOnline()) {
            return chain.proceed(chain.request())
        } else {
            throw NoConnectivityException()
        }
    }

    private fun isOnline(): Boolean {
        val connectivityManager =
            appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // A null active network is treated as offline.
        return if (networkInfo != null) networkInfo.isConnected else false
    }
}
