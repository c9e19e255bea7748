/*
 * Serves a fixed, hard-coded catalogue of background images stored in the app's assets, so
 * answering a call needs no I/O or network. getCovers groups images under five named covers, each
 * with a drawable for its cover art. getImages builds a separate flat run of ten images from a
 * numeric range set in the companion object. Every URL is built by string templating on
 * LOCAL_BASE_URL, so asset folders and file names must match these strings exactly. Nothing here
 * checks that the files exist.
 */
package pics.phocus.autocrop.data.datasource

import pics.phocus.autocrop.data.R
import pics.phocus.autocrop.domain.entity.BackgroundImage
import pics.phocus.autocrop.domain.entity.CoverBackgroundImage

/**
 * Holds no state: each call builds a new read-only list of new objects from literals and
 * constants, so results from separate calls share no instances. BackgroundImage ids are only
 * positions within one list, so an image is identified by its cover id together with its id, not
 * by the id alone.
 */
class LocalBackgroundImageDataSourceImpl : LocalBackgroundImageDataSource {
    /**
     * Returns five covers in this fixed order: colors, gradients, nature, abstract, misc. Inside a
     * cover the first BackgroundImage argument restarts at 0 and is one less than the number in
     * the file name, so id 0 points at back_full_1.webp and id 9 at back_full_10.webp. The second
     * argument is always a back_full file. The third is the matching back_thumb file, except in
     * colors, where both repeat the same back_full file. colors holds 13 images (ids 0 to 12);
     * every other cover holds 10 (ids 0 to 9).
     */
    override fun getCovers(): List<CoverBackgroundImage> = listOf(
        CoverBackgroundImage(
            id = "colors",
            coverUrlRes = R.drawable.back_cover_colors,
            urls = listOf(
                BackgroundImage(
                    0,
                    "$LOCAL_BASE_URL/colors/back_full_1.webp",
                    "$LOCAL_BASE_URL/colors/back_full_1.webp"
                ),
                BackgroundImage(
                    1,
                    "$LOCAL_BASE_URL/colors/back_full_2.webp",
                    "$LOCAL_BASE_URL/colors/back_full_2.webp"
                ),
                BackgroundImage(
                    2,
                    "$LOCAL_BASE_URL/colors/back_full_3.webp",
                    "$LOCAL_BASE_URL/colors/back_full_3.webp"
                ),
                BackgroundImage(
                    3,
                    "$LOCAL_BASE_URL/colors/back_full_4.webp",
                    "$LOCAL_BASE_URL/colors/back_full_4.webp"
                ),
                BackgroundImage(
                    4,
                    "$LOCAL_BASE_URL/colors/back_full_5.webp",
                    "$LOCAL_BASE_URL/colors/back_full_5.webp"
                ),
                BackgroundImage(
                    5,
                    "$LOCAL_BASE_URL/colors/back_full_6.webp",
                    "$LOCAL_BASE_URL/colors/back_full_6.webp"
                ),
                BackgroundImage(
                    6,
                    "$LOCAL_BASE_URL/colors/back_full_7.webp",
                    "$LOCAL_BASE_URL/colors/back_full_7.webp"
                ),
                BackgroundImage(
                    7,
                    "$LOCAL_BASE_URL/colors/back_full_8.webp",
                    "$LOCAL_BASE_URL/colors/back_full_8.webp"
                ),
                BackgroundImage(
                    8,
                    "$LOCAL_BASE_URL/colors/back_full_9.webp",
                    "$LOCAL_BASE_URL/colors/back_full_9.webp"
                ),
                BackgroundImage(
                    9,
                    "$LOCAL_BASE_URL/colors/back_full_10.webp",
                    "$LOCAL_BASE_URL/colors/back_full_10.webp"
                ),
                BackgroundImage(
                    10,
                    "$LOCAL_BASE_URL/colors/back_full_11.webp",
                    "$LOCAL_BASE_URL/colors/back_full_11.webp"
                ),
                BackgroundImage(
                    11,
                    "$LOCAL_BASE_URL/colors/back_full_12.webp",
                    "$LOCAL_BASE_URL/colors/back_full_12.webp"
                ),
                BackgroundImage(
                    12,
                    "$LOCAL_BASE_URL/colors/back_full_13.webp",
                    "$LOCAL_BASE_URL/colors/back_full_13.webp"
                ),
            ),
        ),
        CoverBackgroundImage(
            id = "gradients",
            coverUrlRes = R.drawable.back_cover_gradients,
            urls = listOf(
                BackgroundImage(
                    0,
                    "$LOCAL_BASE_URL/gradients/back_full_1.webp",
                    "$LOCAL_BASE_URL/gradients/back_thumb_1.webp"
                ),
                BackgroundImage(
                    1,
                    "$LOCAL_BASE_URL/gradients/back_full_2.webp",
                    "$LOCAL_BASE_URL/gradients/back_thumb_2.webp"
                ),
                BackgroundImage(
                    2,
                    "$LOCAL_BASE_URL/gradients/back_full_3.webp",
                    "$LOCAL_BASE_URL/gradients/back_thumb_3.webp"
                ),
                BackgroundImage(
                    3,
                    "$LOCAL_BASE_URL/gradients/back_full_4.webp",
                    "$LOCAL_BASE_URL/gradients/back_thumb_4.webp"
                ),
                BackgroundImage(
                    4,
                    "$LOCAL_BASE_URL/gradients/back_full_5.webp",
                    "$LOCAL_BASE_URL/gradients/back_thumb_5.webp"
                ),
                BackgroundImage(
                    5,
                    "$LOCAL_BASE_URL/gradients/back_full_6.webp",
                    "$LOCAL_BASE_URL/gradients/back_thumb_6.webp"
                ),
                BackgroundImage(
                    6,
                    "$LOCAL_BASE_URL/gradients/back_full_7.webp",
                    "$LOCAL_BASE_URL/gradients/back_thumb_7.webp"
                ),
                BackgroundImage(
                    7,
                    "$LOCAL_BASE_URL/gradients/back_full_8.webp",
                    "$LOCAL_BASE_URL/gradients/back_thumb_8.webp"
                ),
                BackgroundImage(
                    8,
                    "$LOCAL_BASE_URL/gradients/back_full_9.webp",
                    "$LOCAL_BASE_URL/gradients/back_thumb_9.webp"
                ),
                BackgroundImage(
                    9,
                    "$LOCAL_BASE_URL/gradients/back_full_10.webp",
                    "$LOCAL_BASE_URL/gradients/back_thumb_10.webp"
                ),
            ),
        ),
        CoverBackgroundImage(
            id = "nature",
            coverUrlRes = R.drawable.back_cover_nature,
            urls = listOf(
                BackgroundImage(
                    0,
                    "$LOCAL_BASE_URL/nature/back_full_1.webp",
                    "$LOCAL_BASE_URL/nature/back_thumb_1.webp"
                ),
                BackgroundImage(
                    1,
                    "$LOCAL_BASE_URL/nature/back_full_2.webp",
                    "$LOCAL_BASE_URL/nature/back_thumb_2.webp"
                ),
                BackgroundImage(
                    2,
                    "$LOCAL_BASE_URL/nature/back_full_3.webp",
                    "$LOCAL_BASE_URL/nature/back_thumb_3.webp"
                ),
                BackgroundImage(
                    3,
                    "$LOCAL_BASE_URL/nature/back_full_4.webp",
                    "$LOCAL_BASE_URL/nature/back_thumb_4.webp"
                ),
                BackgroundImage(
                    4,
                    "$LOCAL_BASE_URL/nature/back_full_5.webp",
                    "$LOCAL_BASE_URL/nature/back_thumb_5.webp"
                ),
                BackgroundImage(
                    5,
                    "$LOCAL_BASE_URL/nature/back_full_6.webp",
                    "$LOCAL_BASE_URL/nature/back_thumb_6.webp"
                ),
                BackgroundImage(
                    6,
                    "$LOCAL_BASE_URL/nature/back_full_7.webp",
                    "$LOCAL_BASE_URL/nature/back_thumb_7.webp"
                ),
                BackgroundImage(
                    7,
                    "$LOCAL_BASE_URL/nature/back_full_8.webp",
                    "$LOCAL_BASE_URL/nature/back_thumb_8.webp"
                ),
                BackgroundImage(
                    8,
                    "$LOCAL_BASE_URL/nature/back_full_9.webp",
                    "$LOCAL_BASE_URL/nature/back_thumb_9.webp"
                ),
                BackgroundImage(
                    9,
                    "$LOCAL_BASE_URL/nature/back_full_10.webp",
                    "$LOCAL_BASE_URL/nature/back_thumb_10.webp"
                ),
            ),
        ),
        CoverBackgroundImage(
            id = "abstract",
            coverUrlRes = R.drawable.back_cover_abstract,
            urls = listOf(
                BackgroundImage(
                    0,
                    "$LOCAL_BASE_URL/abstract/back_full_1.webp",
                    "$LOCAL_BASE_URL/abstract/back_thumb_1.webp"
                ),
                BackgroundImage(
                    1,
                    "$LOCAL_BASE_URL/abstract/back_full_2.webp",
                    "$LOCAL_BASE_URL/abstract/back_thumb_2.webp"
                ),
                BackgroundImage(
                    2,
                    "$LOCAL_BASE_URL/abstract/back_full_3.webp",
                    "$LOCAL_BASE_URL/abstract/back_thumb_3.webp"
                ),
                BackgroundImage(
                    3,
                    "$LOCAL_BASE_URL/abstract/back_full_4.webp",
                    "$LOCAL_BASE_URL/abstract/back_thumb_4.webp"
                ),
                BackgroundImage(
                    4,
                    "$LOCAL_BASE_URL/abstract/back_full_5.webp",
                    "$LOCAL_BASE_URL/abstract/back_thumb_5.webp"
                ),
                BackgroundImage(
                    5,
                    "$LOCAL_BASE_URL/abstract/back_full_6.webp",
                    "$LOCAL_BASE_URL/abstract/back_thumb_6.webp"
                ),
                BackgroundImage(
                    6,
                    "$LOCAL_BASE_URL/abstract/back_full_7.webp",
                    "$LOCAL_BASE_URL/abstract/back_thumb_7.webp"
                ),
                BackgroundImage(
                    7,
                    "$LOCAL_BASE_URL/abstract/back_full_8.webp",
                    "$LOCAL_BASE_URL/abstract/back_thumb_8.webp"
                ),
                BackgroundImage(
                    8,
                    "$LOCAL_BASE_URL/abstract/back_full_9.webp",
                    "$LOCAL_BASE_URL/abstract/back_thumb_9.webp"
                ),
                BackgroundImage(
                    9,
                    "$LOCAL_BASE_URL/abstract/back_full_10.webp",
                    "$LOCAL_BASE_URL/abstract/back_thumb_10.webp"
                ),
            ),
        ),
        CoverBackgroundImage(
            id = "misc",
            coverUrlRes = R.drawable.back_cover_misc,
            urls = listOf(
                BackgroundImage(
                    0,
                    "$LOCAL_BASE_URL/misc/back_full_1.webp",
                    "$LOCAL_BASE_URL/misc/back_thumb_1.webp"
                ),
                BackgroundImage(
                    1,
                    "$LOCAL_BASE_URL/misc/back_full_2.webp",
                    "$LOCAL_BASE_URL/misc/back_thumb_2.webp"
                ),
                BackgroundImage(
                    2,
                    "$LOCAL_BASE_URL/misc/back_full_3.webp",
                    "$LOCAL_BASE_URL/misc/back_thumb_3.webp"
                ),
                BackgroundImage(
                    3,
                    "$LOCAL_BASE_URL/misc/back_full_4.webp",
                    "$LOCAL_BASE_URL/misc/back_thumb_4.webp"
                ),
                BackgroundImage(
                    4,
                    "$LOCAL_BASE_URL/misc/back_full_5.webp",
                    "$LOCAL_BASE_URL/misc/back_thumb_5.webp"
                ),
                BackgroundImage(
                    5,
                    "$LOCAL_BASE_URL/misc/back_full_6.webp",
                    "$LOCAL_BASE_URL/misc/back_thumb_6.webp"
                ),
                BackgroundImage(
                    6,
                    "$LOCAL_BASE_URL/misc/back_full_7.webp",
                    "$LOCAL_BASE_URL/misc/back_thumb_7.webp"
                ),
                BackgroundImage(
                    7,
                    "$LOCAL_BASE_URL/misc/back_full_8.webp",
                    "$LOCAL_BASE_URL/misc/back_thumb_8.webp"
                ),
                BackgroundImage(
                    8,
                    "$LOCAL_BASE_URL/misc/back_full_9.webp",
                    "$LOCAL_BASE_URL/misc/back_thumb_9.webp"
                ),
                BackgroundImage(
                    9,
                    "$LOCAL_BASE_URL/misc/back_full_10.webp",
                    "$LOCAL_BASE_URL/misc/back_thumb_10.webp"
                ),
            ),
        ),
    )

    /**
     * Delegates to getDynamicModuleImages, so it returns only the ten images numbered 11 to 20 and
     * none of the images listed under the covers. Ids 11 and 12 also occur in the colors cover but
     * point at different files, because the flat list uses the asset root and the covers use
     * subfolders.
     */
    override fun getImages(): List<BackgroundImage> = getDynamicModuleImages()

    private fun getDynamicModuleImages() = (LOCAL_FIRST_INDEX..LOCAL_LAST_INDEX).map {
        // Both URL arguments are identical here; no separate back_thumb file is referenced, so the
        // full image is also what the third argument points at.
        BackgroundImage(
            it,
            "$LOCAL_BASE_URL/$LOCAL_PREFIX$it.webp",
            "$LOCAL_BASE_URL/$LOCAL_PREFIX$it.webp",
        )
    }

    /**
     * Compile-time constants shared through string templates; changing LOCAL_BASE_URL moves every
     * URL at once, in both the cover lists and the flat list.
     */
    companion object {
        /**
         * File-name stem for the flat list only; the cover lists spell back_full_ and back_thumb_
         * out literally, so renaming this does not change them.
         */
        const val LOCAL_PREFIX = "back_full_"
        /**
         * Standard Android URL prefix for files in the app's assets directory; it has no trailing
         * slash, so every template adds the slash itself.
         */
        const val LOCAL_BASE_URL = "file:///android_asset"
        /**
         * Inclusive bounds: 11 and 20 give 20 - 11 + 1 = 10 images.
         */
        const val LOCAL_FIRST_INDEX = 11
        /**
         * Raising this to 25 would yield 15 images, ids 11 to 25, each needing a matching
         * back_full_N.webp in the asset root.
         */
        const val LOCAL_LAST_INDEX = 20
    }
}
