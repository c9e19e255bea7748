/*
 * Holds the selected Ratio for observers; it starts with no value, so observers receive nothing
 * until updateRatio is first called.
 */
package pics.phocus.autocrop.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import pics.phocus.autocrop.presentation.edit.Ratio

class RatioViewModel : ViewModel() {

    private val mRatio: MutableLiveData<Ratio> = MutableLiveData()

    val ratio: LiveData<Ratio>
        get() = mRatio

    fun updateRatio(newRatio: Ratio) {
        mRatio.value = newRatio
    }
}
