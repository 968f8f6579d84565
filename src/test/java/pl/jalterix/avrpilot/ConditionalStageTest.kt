/*
 * Runs ConditionalStage with a recording next step and a single selector key. It checks that each
 * selector kind passes the extracted value on. It also checks that the predicate form forwards
 * accepted input and throws on anything else.
 */
package pl.jalterix.avrpilot

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.ConditionException
import unnamed.ConditionalStage
import unnamed.Selector
import unnamed.SuspendPredicate
import unnamed.SuspendStep
import unnamed.ValueExtractor

class ConditionalStageTest {
    private val received = mutableListOf<Any?>()
    private val next = object : SuspendStep {
        override suspend fun invoke(input: Any?) { received += input }
    }
    private val key = object : Selector {}
    private fun input(value: Any?) = object : ValueExtractor {
        // The extractor answers only for the very key object, compared by identity, and gives null
        // for any other selector.
        override fun extract(selector: Selector) = if (selector === key) value else null
    }

    private fun run(stage: ConditionalStage, input: Any?) {
        var failure: Throwable? = null
        // failure is read right after startCoroutine returns, so it holds the outcome only when
        // nothing in the stage suspends; next and the predicate here return without suspending.
        suspend { stage(input) }.startCoroutine(Continuation(EmptyCoroutineContext) { failure = it.exceptionOrNull() })
        failure?.let { throw it }
    }

    @Test
    fun selectorKindsHandOnTheExtractedValue() {
        run(ConditionalStage(next, key, 0), input(true))
        run(ConditionalStage(next, key, 1), input(7L))
        run(ConditionalStage(next, key, 2), input("hdmi"))
        run(ConditionalStage(next, key, 3), input(listOf(1)))
        assertEquals(listOf(true, 7L, "hdmi", listOf(1)), received)
        for (kind in 0..2) {
            // Kinds 0 to 2 each refuse a plain object with ClassCastException; kind 3 is only
            // shown taking a list.
            assertTrue(runCatching { run(ConditionalStage(next, key, kind), input(Any())) }.exceptionOrNull() is ClassCastException)
        }
    }

    @Test
    fun predicateKindPassesAcceptedInputsAndThrowsOtherwise() {
        val stage = ConditionalStage(object : SuspendPredicate {
            override suspend fun test(input: Any?) = input == "on"
        }, next)
        run(stage, "on")
        assertEquals(listOf<Any?>("on"), received)
        val refused = runCatching { run(stage, "off") }.exceptionOrNull() as ConditionException
        assertSame(stage, refused.stage)
        // A refused input must not reach next, so received still holds only the accepted value.
        assertEquals(listOf<Any?>("on"), received)
    }
}
