/*
 * Holds two integer mask settings, a blur radius and a size offset, both as percents, and exposes
 * them as read-only LiveData that only the update methods can change. Both start at defaults, so
 * observers get a value as soon as they subscribe.
 */
package pics.phocus.autocrop.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MaskSettingsViewModel : ViewModel() {

    private val mBlurRadiusPercent: MutableLiveData<Int> = MutableLiveData<Int>().apply {
        value = DEFAULT_BLUR_RADIUS_PERCENT
    }

    private val mSizeOffsetPercent: MutableLiveData<Int> = MutableLiveData<Int>().apply {
        value = DEFAULT_SIZE_OFFSET_PERCENT
    }

    val blurRadiusPercent: LiveData<Int>
        get() = mBlurRadiusPercent

    val sizeOffsetPercent: LiveData<Int>
        get() = mSizeOffsetPercent

    fun updateBlurRadiusPercent(radius: Int) {
        // Setting value must happen on the main thread, and no range check is made, so any Int,
        // including negatives, is stored as given.
        mBlurRadiusPercent.value = radius
    }

    fun updateSizeOffsetPercent(offset: Int) {
        mSizeOffsetPercent.value = offset
    }

    private companion object {
        const val DEFAULT_BLUR_RADIUS_PERCENT = 8
        const val DEFAULT_SIZE_OFFSET_PERCENT = 50
    }
}
