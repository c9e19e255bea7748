/*
 * Declares an exception type with no message or cause; only its type carries meaning.
 */
package pics.phocus.autocrop.data.datasource

class InternalStorageUnavailableException : Exception()
