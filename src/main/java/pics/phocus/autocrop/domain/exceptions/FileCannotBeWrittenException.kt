/*
 * Subclasses IOException without a message or cause, so generic IOException handlers catch it.
 */
package pics.phocus.autocrop.domain.exceptions

import java.io.IOException

class FileCannotBeWrittenException : IOException()
