/*
 * Sends the request first, then turns four custom server status codes into domain exceptions. All
 * other responses, including other error codes, pass through unchanged.
 */
package pics.phocus.autocrop.data.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

import pics.phocus.autocrop.domain.exceptions.FileCannotBeWrittenException
import pics.phocus.autocrop.domain.exceptions.FileCorruptedException
import pics.phocus.autocrop.domain.exceptions.NoSourceCachedException
import pics.phocus.autocrop.domain.exceptions.UnsupportedFileException

class ErrorHandlerInterceptorImpl : ErrorHandlerInterceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // For example, a 514 reply ends the call with FileCorruptedException and its response is
        // not returned. A 500 reply is returned as-is.
        when (response.code()) {
            HTTP_STATUS_NO_SOURCE_CACHED -> throw NoSourceCachedException()
            HTTP_STATUS_UNSUPPORTED_FILE -> throw UnsupportedFileException()
            HTTP_STATUS_CORRUPTED_FILE -> throw FileCorruptedException()
            HTTP_STATUS_FILE_CANNOT_BE_WRITTEN -> throw FileCannotBeWrittenException()
            else -> return response
        }
    }

    /**
     * These four codes, 512 through 515, sit in the 5xx range next to each other, and each one
     * maps to exactly one exception above.
     */
    private companion object {
        const val HTTP_STATUS_NO_SOURCE_CACHED = 512

        const val HTTP_STATUS_UNSUPPORTED_FILE = 513

        const val HTTP_STATUS_CORRUPTED_FILE = 514

        const val HTTP_STATUS_FILE_CANNOT_BE_WRITTEN = 515
    }
}
