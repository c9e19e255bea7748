/*
 * A plain class, not a data class, so equality compares references, not bytes.
 */
package pics.phocus.autocrop.domain.entity

class ImageData(val data: ByteArray? = null)
