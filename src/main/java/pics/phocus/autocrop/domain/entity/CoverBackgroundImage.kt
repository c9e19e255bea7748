/*
 * Groups BackgroundImage entries under a string id with a cover resource id.
 */
package pics.phocus.autocrop.domain.entity

data class CoverBackgroundImage(
    val id: String,
    val coverUrlRes: Int,
    val urls: List<BackgroundImage>
)
