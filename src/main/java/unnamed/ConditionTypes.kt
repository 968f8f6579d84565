/*
 * Declares the interfaces a ConditionalStage works with. Steps and predicates may suspend, and
 * values are read from inputs by selector. A refusal is thrown as ConditionException, which names
 * the stage that refused.
 */
package unnamed

/** A step of a pipeline; the caller of this library piece implements it. */
interface SuspendStep {
    suspend operator fun invoke(input: Any?)
}

/** Whether a ConditionalStage of kind 4 hands an input on. */
interface SuspendPredicate {
    suspend fun test(input: Any?): Boolean
}

/** The key that a ValueExtractor reads. */
interface Selector

/** An input from which a ConditionalStage of kinds 0-3 takes the value of a selector. */
interface ValueExtractor {
    fun extract(selector: Selector): Any?
}

/** Thrown by the stage that refused an input, so that a caller can tell its own abort. */
class ConditionException(val stage: ConditionalStage) : RuntimeException("Refused by a condition")
