/*
 * Polls a mask repository until a mask is processed, reporting both real and simulated progress
 * through callbacks. `invoke` launches a coroutine that calls `processMask` once, then calls
 * `checkMask` up to RETRY_COUNT times. Before each check it waits either the server's estimated
 * time or DEFAULT_DELAY. Each wait time is also sent over a channel to an interpolator coroutine,
 * which every 10 ms turns elapsed time over the latest estimate into a 0–100 progress Mask.
 * Success delivers a Mask of 100 with the image url, and failures go to `onError`; both cancel and
 * join the interpolator.
 */
package pics.phocus.autocrop.domain.usecase

import java.lang.System.currentTimeMillis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pics.phocus.autocrop.domain.entity.Mask
import pics.phocus.autocrop.domain.exceptions.MaskProcessingFailedException
import pics.phocus.autocrop.domain.repository.MaskRepository
import pics.phocus.autocrop.logging.logDebug

class FetchMaskUseCase(
    private val maskRepository: MaskRepository
) {
    /**
     * Returns as soon as the polling coroutine is launched, so results arrive only through the
     * callbacks and never as a return value.
     */
    suspend fun invoke(
        coroutineScope: CoroutineScope,
        userId: String?,
        isPro: Boolean,
        onNextMask: (Mask) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        logDebug("FETCH MASK USE CASE")
        coroutineScope.launch {
            var error: Exception? = null
            // Counts responses that were neither processed nor in queue.
            var inQueueCounter = 0
            // Rendezvous channel: `send` suspends until the interpolator, which polls every 10 ms,
            // takes the value.
            val timeChannel = Channel<Int>()
            val interpolatorJob = interpolator(this, timeChannel, onNextMask)

            try {

                val dto = maskRepository.processMask(userId, isPro)
                if (dto.processed) {
                    onNextMask(Mask(100, maskRepository.getMaskImage(userId).url))
                    interpolatorJob.cancelAndJoin()
                    return@launch
                } else {
                    logDebug("interpolator send estimatedTime from init $dto")

                    // If the job is queued, the server's estimate is the wait, so an estimatedTime
                    // of 3000 gives a 3 s wait over which progress climbs to 100. Otherwise the
                    // wait is 500 ms and the counter grows.
                    val time = if (dto.inQueue) {
                        dto.estimatedTime.toLong()
                    } else {
                        inQueueCounter++
                        DEFAULT_DELAY
                    }
                    timeChannel.send(time.toInt())

                    delay(time)
                }
                logDebug("interpolator before return repeat")
            } catch (e: Exception) {
                error = e
            }
            logDebug("interpolator after return repeat")
            // A failure in `processMask` or the image lookup ends the run here, before any
            // `checkMask` call.
            if (error != null) {
                onError(error)
                interpolatorJob.cancelAndJoin()
                return@launch
            }
            try {
                // At most RETRY_COUNT (50) status checks follow the initial processMask call; then
                // the mask has failed.
                repeat(RETRY_COUNT) {
                    val dto = maskRepository.checkMask(userId)
                    // The test runs after `checkMask` but before the processed flag is read. So
                    // the check after the sixth not-queued response reports failure even if that
                    // response says processed.
                    if (inQueueCounter > IN_QUEUE_COUNTER_MAX) {
                        onError(MaskProcessingFailedException())
                        interpolatorJob.cancelAndJoin()
                        return@launch
                    }
                    if (dto.processed) {
                        onNextMask(Mask(100, maskRepository.getMaskImage(userId).url))
                        interpolatorJob.cancelAndJoin()
                        return@launch
                    } else {
                        logDebug("interpolator send estimatedTime from loop $dto")

                        val time = if (dto.inQueue) {
                            dto.estimatedTime.toLong()
                        } else {
                            inQueueCounter++
                            DEFAULT_DELAY
                        }
                        timeChannel.send(time.toInt())

                        delay(time)
                    }
                }
                // Still not processed after the last check; the catch below reports it.
                throw MaskProcessingFailedException()
            } catch (e: Exception) {
                onError(e)
                interpolatorJob.cancelAndJoin()
            }
        }
    }


    // Emits interpolated progress masks based on the latest estimated time received.
    private fun interpolator(
        coroutineScope: CoroutineScope,
        timeChannel: ReceiveChannel<Int>,
        onNextMask: (Mask) -> Unit,
    ): Job {
        return coroutineScope.launch {

            var estimatedTime = 0
            var startTime = currentTimeMillis()

            // Takes a time that is already waiting before the first tick, so the first estimate is
            // not delayed by a full cycle.
            if (!timeChannel.isEmpty) {
                estimatedTime = timeChannel.receive()
                logDebug("interpolator get time from channel $estimatedTime")
                startTime = currentTimeMillis()
            }

            delay(10)

            while (true) {
                // Until a first estimate arrives, estimatedTime stays 0 and no progress masks are
                // sent. With an estimate of 2000 and 500 ms elapsed, progress is 25. Once the
                // estimate is passed, progress holds at 100.
                if (estimatedTime >= 1) {
                    val elapsedTime = currentTimeMillis() - startTime
                    val progress =
                        (elapsedTime.toFloat() / estimatedTime * 100).coerceAtMost(100f)
                            .coerceAtLeast(0f).toInt()
                    onNextMask(Mask(progress))
                    logDebug("interpolator estimatedTime $estimatedTime elapsedTime $elapsedTime progress $progress")
                }

                if (!timeChannel.isEmpty) {
                    estimatedTime = timeChannel.receive()
                    logDebug("interpolator get time from channel $estimatedTime")
                    // Resetting the start time makes progress restart from 0 with each new wait.
                    startTime = currentTimeMillis()
                }

                delay(10)
            }
        }
    }

    /**
     * IN_QUEUE_COUNTER_MAX limits not-queued responses. DEFAULT_DELAY is the wait in milliseconds
     * when no estimate applies, and RETRY_COUNT limits status checks.
     */
    private companion object {
        const val IN_QUEUE_COUNTER_MAX = 5
        const val DEFAULT_DELAY = 500L
        const val RETRY_COUNT = 50
    }
}
