/*
 * A card that measures itself at width over aspectRatio when no height is imposed. aspectRatio is
 * 1 in every constructor, so the result is square in that case.
 */
package pics.phocus.autocrop.app.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import b.e.a.b_2;
import b.e.a_2;

/**
 * Square CardView
 */
public final class SquareCardView extends b_2 {
    /**
     * Set to 1f by each constructor.
     */
    public final float aspectRatio;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        float viewAspectRatio = aspectRatio;
        Resources resources = getResources();
        float density = resources.getDisplayMetrics().density;
        // An UNSPECIFIED width falls back to 100 times the display density. At density 2.0 that is
        // 200 px. Both EXACTLY and AT_MOST use the given size.
        if (widthMode == View.MeasureSpec.UNSPECIFIED) {
            width = (int) (density * MINIMAL_DIMENS);
        } else {
            width = widthSize;
        }

        // An UNSPECIFIED height is derived from the width: 200 / 1f gives 200. An imposed height,
        // such as 500 against a width of 300, is kept, so the card is not square then.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = (int) ((float) width / viewAspectRatio);
        } else {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
        // The chosen size is passed to the parent's measure as EXACTLY specs.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Scaled by density in onMeasure.
     */
    private static final int MINIMAL_DIMENS = 100;

    public SquareCardView(Context context) {
        super(context);
        this.aspectRatio = 1f;
    }

    public SquareCardView(Context context, AttributeSet attrs) {
        // a_2.cardViewStyle is passed as the default style attribute.
        super(context, attrs, a_2.cardViewStyle);
        this.aspectRatio = 1f;
    }

    public SquareCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.aspectRatio = 1f;
    }

}
