/*
 * Feeds FetchMaskUseCase a fake MaskRepository. Its processMask returns one EstimatedTime, and its
 * checkMask returns a scripted list in order, then throws IOException("down") once the list runs
 * out. fetch runs the use case and collects every Mask passed to the success callback along with
 * the error passed to onError. A finished mask arrives with progress 100 and the repository's URL,
 * while progress masks carry no URL.
 */
package pics.phocus.autocrop.mask

import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import pics.phocus.autocrop.domain.entity.EstimatedTime
import pics.phocus.autocrop.domain.entity.Image
import pics.phocus.autocrop.domain.entity.Mask
import pics.phocus.autocrop.domain.exceptions.MaskProcessingFailedException
import pics.phocus.autocrop.domain.repository.MaskRepository
import pics.phocus.autocrop.domain.usecase.FetchMaskUseCase

/** The mask polling rules: answers of processMask, then of checkMask (none left: IOException). */
class FetchMaskUseCaseTest {
    private class Repo(val first: EstimatedTime, val checks: List<EstimatedTime>) : MaskRepository {
        /**
         * Counts checkMask calls, including the one that throws.
         */
        var checked = 0
        override suspend fun uploadImage(image: Image, onProgress: (Int) -> Unit, onError: (Throwable) -> Unit) = "u"
        override suspend fun processMask(userId: String?, isPro: Boolean) = first
        /**
         * getOrNull past the end gives null, so the elvis throws.
         */
        override suspend fun checkMask(userId: String?) = checks.getOrNull(checked++) ?: throw IOException("down")
        override suspend fun cancelMask(userId: String?) {}
        override fun getMaskImage(userId: String?) = Image("file:///mask.png")
    }

    private fun fetch(repo: Repo): Pair<List<Mask>, Throwable?> {
        val masks = mutableListOf<Mask>()
        var error: Throwable? = null
        // runBlocking returns only once coroutines launched in its scope have finished, so the
        // lists are complete when they are read.
        runBlocking { FetchMaskUseCase(repo).invoke(this, "local", false, { masks += it }, { error = it }) }
        return masks to error
    }

    private val done = EstimatedTime(true, 0, false)
    private val waiting = EstimatedTime(false, 0, false)

    @Test fun processedAtOnceOrAfterQueue() {
        val (atOnce, noError) = fetch(Repo(done, emptyList()))
        assertEquals(listOf(Mask(100, "file:///mask.png")), atOnce)
        assertNull(noError)

        val (queued, error) = fetch(Repo(EstimatedTime(false, 300, true), listOf(done)))
        assertNull(error)
        assertEquals(Mask(100, "file:///mask.png"), queued.last())
        val progress = queued.dropLast(1)
        assertTrue(progress.isNotEmpty() && progress.all { it.url == null })
        // Progress values equal their own sorted list, so progress never goes down.
        assertEquals(progress.map { it.progress }.sorted(), progress.map { it.progress })
    }

    @Test(timeout = 20_000) fun failuresGoToOnError() {
        val tooMany = Repo(waiting, List(10) { waiting })
        val (masks, error) = fetch(tooMany)
        assertTrue(error is MaskProcessingFailedException)
        // Ten waiting answers are scripted, but the use case stops after six checks.
        assertEquals(6, tooMany.checked)
        assertTrue(masks.none { it.url != null })

        val (_, down) = fetch(Repo(waiting, emptyList()))
        // The repository's IOException reaches onError unchanged.
        assertEquals("down", down!!.message)

        // Still in the queue after every check: the fetch fails and ends.
        val inQueue = EstimatedTime(false, 1, true)
        // Fifty queued answers are scripted; the test's 20 s timeout bounds how long this may
        // take.
        val (_, stuck) = fetch(Repo(inQueue, List(50) { inQueue }))
        assertTrue(stuck is MaskProcessingFailedException)
    }
}
