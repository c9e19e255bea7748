/*
 * Maps each typed getter and setter straight onto the given SharedPreferences, so every key is
 * read and written in that one store.
 */
package pics.phocus.autocrop.data.datasource

import android.content.SharedPreferences

class PreferenceDataSourceImpl(private val prefs: SharedPreferences) : PreferenceDataSource {
    override fun getString(key: String): String? = prefs.getString(key, null)

    override fun setString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    /**
     * Missing keys read as null, 0, 0 or false, so a stored zero or false can't be told from an
     * absent key.
     */
    override fun getLong(key: String): Long = prefs.getLong(key, 0)

    override fun setLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    override fun getInt(key: String): Int = prefs.getInt(key, 0)

    override fun setInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    override fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    override fun setBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    override fun removeObject(key: String) {
        prefs.edit().remove(key).apply()
    }
}
