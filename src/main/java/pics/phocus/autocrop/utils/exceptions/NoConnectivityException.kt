package pics.phocus.autocrop.utils.exceptions

import java.io.IOException

/**
 * An IOException, so OkHttp passes it through to the caller.
 */
class NoConnectivityException : IOException()
