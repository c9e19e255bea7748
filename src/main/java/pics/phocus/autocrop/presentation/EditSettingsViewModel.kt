/*
 * Keeps the drawing settings: eraser mode and brush size start from the companion defaults, while
 * undo and clear are signalled as Unit events for observers to act on.
 */
package pics.phocus.autocrop.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class EditSettingsViewModel : ViewModel() {

    private val mEraserMode = MutableLiveData<Boolean>().apply { value = DEFAULT_ERASER_MODE }
    private val mUndoAction = MutableLiveData<Unit>()
    private val mClearAction = MutableLiveData<Unit>()
    private val mBrushSizePercent = MutableLiveData<Int>().apply { value = DEFAULT_BRUSH_SIZE_PERCENT }

    val eraserMode: LiveData<Boolean>
        get() = mEraserMode

    val undoAction: LiveData<Unit>
        get() = mUndoAction

    val clearAction: LiveData<Unit>
        get() = mClearAction

    val brushSizePercent: LiveData<Int>
        get() = mBrushSizePercent

    /**
     * Setting Unit again still notifies observers, because LiveData dispatches every setValue even
     * when the value is equal.
     */
    fun undoDrawingAction() {
        mUndoAction.value = Unit
    }

    fun clearDrawingActions() {
        mClearAction.value = Unit
    }

    fun toggleEraserMode() {
        // An unset mode toggles to eraser mode
        mEraserMode.value = eraserMode.value?.let { !it } ?: true
    }

    /**
     * The size is stored as given, with no check that it falls in a percent range.
     */
    fun updateBrushSizePercent(size: Int) {
        mBrushSizePercent.value = size
    }

    private companion object {
        const val DEFAULT_BRUSH_SIZE_PERCENT = 50
        const val DEFAULT_ERASER_MODE = true
    }
}
