/*
 * A compound view that inflates horizontal_progress_bar into itself and shows a progress value
 * both on a ContentLoadingProgressBar and as a text label. A cancel callback is wired to the close
 * button. Every constructor inflates first and then sets progress to 0, because setProgress and
 * setOnClickCancelListener find their children by id in the inflated layout.
 */
package pics.phocus.autocrop.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import pics.phocus.autocrop.ui.R

class HorizontalProgressBar : ConstraintLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater
            .from(context)
            .inflate(R.layout.horizontal_progress_bar, this, true)
        setProgress(0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater
            .from(context)
            .inflate(R.layout.horizontal_progress_bar, this, true)
        setProgress(0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater
            .from(context)
            .inflate(R.layout.horizontal_progress_bar, this, true)
        setProgress(0)
    }

    /**
     * The value is passed through without a range check; for example, 42 sets the bar to 42 and
     * the text to the progress_label string followed by ": 42%".
     */
    fun setProgress(progress: Int) {
        findViewById<ContentLoadingProgressBar>(R.id.progress_bar).progress = progress
        findViewById<AppCompatTextView>(R.id.progress_text).text =
            context.resources.getString(R.string.progress_label) + ": " + progress + "%"
    }

    /**
     * Sets the close button's click listener, so a later call replaces an earlier callback.
     */
    fun setOnClickCancelListener(onCancel: () -> Unit) {
        findViewById<AppCompatImageButton>(R.id.button_progress_close).setOnClickListener { onCancel() }
    }
}
