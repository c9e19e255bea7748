/*
 * Exception without a message, thrown when the external Pictures directory cannot be obtained.
 */
package pics.phocus.autocrop.data.datasource

class ExternalStorageUnavailableException : Exception()
