package pics.phocus.autocrop.data.datasource

interface PreferenceDataSource {
    fun getString(key: String): String?
    fun setString(key: String, value: String)
    fun getLong(key: String): Long
    fun setLong(key: String, value: Long)
    fun getInt(key: String): Int
    fun setInt(key: String, value: Int)
    fun getBoolean(key: String): Boolean
    fun setBoolean(key: String, value: Boolean)
    fun removeObject(key: String)
}
