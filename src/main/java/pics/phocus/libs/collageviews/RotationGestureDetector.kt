package pics.phocus.libs.collageviews

import android.view.MotionEvent
import kotlin.math.atan2

/**
 * Turns two-finger motion into incremental rotation deltas in degrees, reported once per move.
 */
class RotationGestureDetector(private val listener: OnRotationGestureListener) {
    interface OnRotationGestureListener {
        fun onRotate(deltaAngle: Float)
    }

    private var fX = 0f
    private var fY = 0f
    private var sX = 0f
    private var sY = 0f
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
                // The tracked line runs from pointer A (s) to pointer B (f). Later moves measure
                // rotation against it.
                sX = event.getX(event.findPointerIndex(pointerIdA))
                sY = event.getY(event.findPointerIndex(pointerIdA))
                fX = event.getX(event.findPointerIndex(pointerIdB))
                fY = event.getY(event.findPointerIndex(pointerIdB))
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
                // Rotation needs both pointers. Moves with a single finger down are ignored.
                if (pointerIdA != INVALID_POINTER_ID && pointerIdB != INVALID_POINTER_ID) {
                    val nfX = event.getX(event.findPointerIndex(pointerIdB))
                    val nfY = event.getY(event.findPointerIndex(pointerIdB))
                    val nsX = event.getX(event.findPointerIndex(pointerIdA))
                    val nsY = event.getY(event.findPointerIndex(pointerIdA))
                    
                    val deltaAngle = angleBetweenLines(
                        fX, fY, sX, sY,
                        nfX, nfY, nsX, nsY
                    )
                    // angleBetweenLines returns old minus new, so negating it reports new minus
                    // old.
                    listener.onRotate(-deltaAngle)
                    // Keeping the new positions makes each callback a delta since the previous
                    // move, not since the gesture began.
                    sX = nsX
                    sY = nsY
                    fX = nfX
                    fY = nfY
                }
            }
        }
        // Every event is reported as consumed.
        return true
    }

    // Angle in degrees between the old and new line, normalized to [-180, 180]
    private fun angleBetweenLines(
        fX: Float, fY: Float, sX: Float, sY: Float,
        nfX: Float, nfY: Float, nsX: Float, nsY: Float
    ): Float {
        val angle1 = atan2((fY - sY).toDouble(), (fX - sX).toDouble()).toFloat()
        val angle2 = atan2((nfY - nsY).toDouble(), (nfX - nsX).toDouble()).toFloat()
        // Example: the old line is at 170° and the new one at -170°. 340 % 360 is 340, which wraps
        // to -20, so onRotate gets 20.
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
        private const val INVALID_POINTER_ID = -1
    }
}
