/*
 * Holds one background entry: its numeric id, its full image URL and its thumbnail URL.
 */
package pics.phocus.autocrop.data.model

data class BackgroundLink(val id: Int, val url: String, val thumb: String)
