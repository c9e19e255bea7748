package pics.phocus.autocrop.ui.internal

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Removes all observers registered for [owner] via [LiveData.removeObservers] before observing,
 * so only the given observer stays attached for that owner.
 */
fun <T> LiveData<T>.observeClean(owner: LifecycleOwner, observer: Observer<in T>) {
    // Without this, each call with a new observer instance would add another observer for the
    // owner. Observers added elsewhere for this owner are dropped too.
    this.removeObservers(owner)
    this.observe(owner, observer)
}
