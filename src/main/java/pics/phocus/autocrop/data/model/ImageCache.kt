package pics.phocus.autocrop.data.model

data class ImageCache(val key: String, val url: String)
