/*
 * A CardView that fills an unspecified dimension itself. An unspecified width becomes DEFAULT_SIZE
 * dp, and an unspecified height becomes the width divided by mRatio.
 */
package pics.phocus.autocrop.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.cardview.widget.CardView

/**
 * Card view whose height follows its width.
 */
class SquareCardView : CardView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Width-to-height ratio, so 1 gives equal sides when the height is derived.
     */
    private val mRatio = 1F

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        // Converts DEFAULT_SIZE from dp to pixels; at density 2.0 it gives 200 px.
        val density = resources.displayMetrics.density
        if (widthMode == View.MeasureSpec.UNSPECIFIED) {
            widthSize = (DEFAULT_SIZE * density).toInt()
        }
        // Height follows width only in this case; an AT_MOST or EXACTLY height keeps its given
        // size.
        if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            heightSize = (widthSize / mRatio).toInt()
        }
        setMeasuredDimension(widthSize, heightSize)
        // Passes the chosen sizes as EXACTLY specs, so CardView lays out its children within
        // exactly that box.
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY)
        )
    }

    companion object {
        private const val DEFAULT_SIZE = 100
    }
}
