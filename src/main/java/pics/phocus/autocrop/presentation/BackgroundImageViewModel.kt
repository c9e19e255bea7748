/*
 * Holds the state for choosing background images: the cover images fetched once at creation, the
 * currently chosen image, a saved list-state Parcelable and a Groupie adapter. Screens observe the
 * read-only LiveData fields, while groups are added to the adapter from outside and collapsed
 * through collapseAllGroupsExcept.
 */
package pics.phocus.autocrop.presentation

import android.os.Parcelable

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import pics.phocus.autocrop.domain.entity.BackgroundImage
import pics.phocus.autocrop.domain.entity.CoverBackgroundImage
import pics.phocus.autocrop.domain.repository.BackgroundImageRepository
import pics.phocus.autocrop.logging.logDebug
import pics.phocus.autocrop.logging.logError
import pics.phocus.autocrop.presentation.model.Expandable

class BackgroundImageViewModel(
    private val backgroundImageRepository: BackgroundImageRepository
) : ViewModel() {

    val adapter = GroupAdapter<ViewHolder>()

    private val mCovers = MutableLiveData<List<CoverBackgroundImage>>()
    val covers: LiveData<List<CoverBackgroundImage>> get() = mCovers

    /**
     * Starting at null makes observers receive an initial null instead of nothing.
     */
    private val mCurrentBackgroundImage = MutableLiveData<BackgroundImage?>().apply {
        value = null
    }
    val currentBackgroundImage: LiveData<BackgroundImage?> get() = mCurrentBackgroundImage

    private val mRecyclerViewState = MutableLiveData<Parcelable>()
    val recyclerViewState: LiveData<Parcelable> get() = mRecyclerViewState

    init {
        fetchCovers()
    }

    /**
     * Runs in viewModelScope, so it is cancelled when the view model is cleared.
     */
    private fun fetchCovers(): Job = viewModelScope.launch {
        val coverImages = backgroundImageRepository.getCoverImages()
        mCovers.postValue(coverImages)
    }

    /**
     * Uses setValue, so callers must be on the main thread; the same holds for the other setters.
     */
    fun setCurrentBackgroundImage(backgroundImage: BackgroundImage) {
        mCurrentBackgroundImage.value = backgroundImage
    }

    fun clearCurrentBackgroundImage() {
        mCurrentBackgroundImage.value = null
    }

    fun saveRecyclerViewState(state: Parcelable?) {
        mRecyclerViewState.value = state
    }

    /**
     * Does nothing unless the group holding the item at the position is expanded; any exception
     * while walking the adapter is only logged.
     */
    fun collapseAllGroupsExcept(position: Int) {
        try {
            logDebug("itemcount ${adapter.itemCount}")
            val exceptedGroup = adapter.getGroup(adapter.getItem(position))
            if ((exceptedGroup as? ExpandableGroup)?.isExpanded != true) {
                return
            }
            // Groups are toggled after the scan because collapsing removes children and shifts
            // positions; the set keeps one entry per group although each spans several items.
            val allExpandedGroup = LinkedHashSet<ExpandableGroup>()
            for (index in 0 until adapter.itemCount) {
                logDebug("get item $index")
                val item = adapter.getItem(index)
                logDebug("item $item")
                val group = adapter.getGroup(item)
                if (group == exceptedGroup) {
                    continue
                }
                (group as? ExpandableGroup)?.let {
                    logDebug("group $it is expanded? ${it.isExpanded}")
                    if (it.isExpanded) {
                        allExpandedGroup.add(it)
                    }
                }
            }
            for (expandedGroup in allExpandedGroup) {
                expandedGroup.onToggleExpanded()
            }
        } catch (e: Exception) {
            logError(e, "Dont care")
        }
    }

    fun onClickCover(position: Int, cover: CoverBackgroundImage, expandable: Expandable) {
        expandable.tryToggleExpanded()
    }

    /**
     * A negative index, the default -1, appends; otherwise the item is inserted at that position.
     */
    fun addItem(group: Item, index: Int = -1) {
        if (index < 0) {
            adapter.add(group)
        } else {
            adapter.add(index, group)
        }
    }

    fun addItems(groups: List<ExpandableGroup>) {
        adapter.addAll(groups)
    }

    /**
     * True once anything was added, so callers can skip rebuilding the adapter.
     */
    fun isInitialized(): Boolean {
        return adapter.itemCount > 0
    }
}
