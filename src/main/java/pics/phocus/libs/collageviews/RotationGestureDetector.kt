/*
 * Tracks two touch pointers and reports how far the line between them has turned since the
 * previous event. Pointer ids are set on down events, and the line's endpoints are captured when
 * the second pointer lands. Each move computes the angle change and then stores the new endpoints,
 * so every callback carries an increment rather than a running total.
 */
package pics.phocus.libs.collageviews

import android.view.MotionEvent
import kotlin.math.atan2

class RotationGestureDetector(private val listener: OnRotationGestureListener) {
    interface OnRotationGestureListener {
        fun onRotate(deltaAngle: Float)
    }

    /**
     * Endpoints of the line as of the last event; these are meaningful only while both pointer ids
     * are valid.
     */
    private var bX = 0f
    private var bY = 0f
    private var aX = 0f
    private var aY = 0f
    private var pointerIdA = INVALID_POINTER_ID
    private var pointerIdB = INVALID_POINTER_ID

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pointerIdA = event.getPointerId(event.actionIndex)
            }
            MotionEvent.ACTION_UP -> {
                pointerIdA = INVALID_POINTER_ID
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                pointerIdB = event.getPointerId(event.actionIndex)
                // The tracked line runs from pointer A to pointer B. Later moves measure
                // rotation against it.
                aX = event.getX(event.findPointerIndex(pointerIdA))
                aY = event.getY(event.findPointerIndex(pointerIdA))
                bX = event.getX(event.findPointerIndex(pointerIdB))
                bY = event.getY(event.findPointerIndex(pointerIdB))
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // When pointer A lifts, pointer B stays down and takes its place.
                if (event.getPointerId(event.actionIndex) == pointerIdA) pointerIdA = pointerIdB
                pointerIdB = INVALID_POINTER_ID
            }
            MotionEvent.ACTION_CANCEL -> {
                pointerIdA = INVALID_POINTER_ID
                pointerIdB = INVALID_POINTER_ID
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves with a single pointer produce no callback.
                if (pointerIdA != INVALID_POINTER_ID && pointerIdB != INVALID_POINTER_ID) {
                    val newBX = event.getX(event.findPointerIndex(pointerIdB))
                    val newBY = event.getY(event.findPointerIndex(pointerIdB))
                    val newAX = event.getX(event.findPointerIndex(pointerIdA))
                    val newAY = event.getY(event.findPointerIndex(pointerIdA))
                    
                    val deltaAngle = angleBetweenLines(
                        bX, bY, aX, aY,
                        newBX, newBY, newAX, newAY
                    )
                    // angleBetweenLines returns old minus new, so negating it reports new minus
                    // old; with y pointing down, a clockwise finger turn gives a positive value.
                    listener.onRotate(-deltaAngle)
                    // Storing the new endpoints makes the next delta relative to this event, not
                    // to the start of the gesture.
                    aX = newAX
                    aY = newAY
                    bX = newBX
                    bY = newBY
                }
            }
        }
        // Every event is consumed, whatever its action.
        return true
    }

    // Angle in degrees between the old and new line, normalized to [-180, 180]
    private fun angleBetweenLines(
        bX: Float, bY: Float, aX: Float, aY: Float,
        newBX: Float, newBY: Float, newAX: Float, newAY: Float
    ): Float {
        val angle1 = atan2((bY - aY).toDouble(), (bX - aX).toDouble()).toFloat()
        val angle2 = atan2((newBY - newAY).toDouble(), (newBX - newAX).toDouble()).toFloat()
        // Example: old line at 170°, new at -170° gives 340, which wraps to -20, so a small turn
        // across the ±180 seam is not reported as almost a full turn.
        var angle = (Math.toDegrees((angle1 - angle2).toDouble()).toFloat()) % 360
        if (angle < -180.0f) {
            angle += 360.0f
        }
        if (angle > 180.0f) {
            angle -= 360.0f
        }
        return angle
    }

    companion object {
        /**
         * Sentinel for "no pointer tracked"; MotionEvent pointer ids are never negative.
         */
        private const val INVALID_POINTER_ID = -1
    }
}
