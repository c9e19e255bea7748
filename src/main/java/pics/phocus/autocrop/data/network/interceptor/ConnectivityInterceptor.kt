/*
 * Interceptor type for the network-availability check, implemented by ConnectivityInterceptorImpl.
 */
package pics.phocus.autocrop.data.network.interceptor

import okhttp3.Interceptor

interface ConnectivityInterceptor : Interceptor
