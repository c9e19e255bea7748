package pics.phocus.autocrop.ui.animations

import android.view.View
import android.view.animation.AnimationUtils
import pics.phocus.autocrop.ui.R

object Animator {
    /**
     * May be used to animate an on-tap action (for instance a button response).
     */
    fun tap(view: View) {
        val tapAnim = AnimationUtils.loadAnimation(view.context, R.anim.anim_tap)
        // Replaces any interpolator declared in the animation resource, so every tap bounces.
        tapAnim.interpolator = BounceInterpolator(0.1, 10.0)
        view.startAnimation(tapAnim)
    }
}
