/*
 * Interceptor type for mapping server error statuses, implemented by ErrorHandlerInterceptorImpl.
 */
package pics.phocus.autocrop.data.network.interceptor

import okhttp3.Interceptor

interface ErrorHandlerInterceptor : Interceptor
