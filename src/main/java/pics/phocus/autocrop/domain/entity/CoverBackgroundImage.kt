package pics.phocus.autocrop.domain.entity

/**
 * Groups child backgrounds under one cover. Nothing here rejects an empty list.
 */
data class CoverBackgroundImage(
    val displayedName: String,
    val thumbResId: Int,
    val children: List<BackgroundImage>
)
