/*
 * A ConstraintLayout that inflates a progress bar, a text label and a close button into itself. It
 * shows a level as "<progress_label>: N%". Each constructor finishes by inflating the layout and
 * showing 0. setProgress and setOnClickCancelListener reach the child views through an id-keyed
 * cache that searches this view directly.
 */
package pics.phocus.autocrop.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import g.d.a.a_2;
import g.j_2;

import java.util.HashMap;

import pics.phocus.autocrop.free.R;

/**
 * Horizontal progress bar view with a progress label and a cancel button
 */
public final class HorizontalProgressBar extends ConstraintLayout {

    /** Cache of views found by id */
    public HashMap viewCache;

    /* Constructors */
    public HorizontalProgressBar(Context context) {
        // Each of the three constructors ends with init(), so the children exist whatever
        // constructor the view is built with.
        super(context);
        init();
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // attachToRoot true adds the inflated children straight into this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.horizontal_progress_bar, this, true);
        // This must follow the inflate, because setProgress looks up the child views.
        setProgress(0);
    }

    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            // The search starts at this view itself. A miss caches null, so the id is searched
            // again next time.
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Progress will update
     */
    public final void setProgress(int progressLevel) {
        // The value is passed on unclamped, and the label uses the same number. For example, 42
        // shows "<label>: 42%".
        ContentLoadingProgressBar bar = (ContentLoadingProgressBar) findCachedViewById(pics.phocus.autocrop.R.id.progress_bar);
        bar.setProgress(progressLevel);
        Context context = getContext();
        String progressLabel = context.getResources().getString(R.string.progress_label);
        AppCompatTextView progressText = (AppCompatTextView) findCachedViewById(pics.phocus.autocrop.R.id.progress_text);
        progressText.setText(progressLabel + ": " + progressLevel + "%");
    }

    /**
     * Setup cancel listener
     */
    public final void setOnClickCancelListener(a_2<j_2> onCancel) {
        ((AppCompatImageButton) findCachedViewById(pics.phocus.autocrop.R.id.button_progress_close))
                .setOnClickListener(new CancelClickListener(onCancel));
    }

}
