/*
 * Routes each input to the next step, either as a value pulled out by a selector or as the input
 * itself after a predicate passes. The constructor used fixes the kind and operand type.
 */
package unnamed

class ConditionalStage : SuspendStep {
    val kind: Int
    val next: SuspendStep
    val operand: Any?

    constructor(predicate: SuspendPredicate, next: SuspendStep) {
        this.kind = 4
        this.next = next
        this.operand = predicate
    }

    /**
     * Any kind outside 0..3 sends invoke to the branch that casts the selector to
     * SuspendPredicate.
     */
    constructor(next: SuspendStep, selector: Selector, kind: Int) {
        this.kind = kind
        this.next = next
        this.operand = selector
    }

    // Kinds 0..3 forward the selected value; any other kind filters the input through the predicate.
    override suspend operator fun invoke(input: Any?) {
        when (kind) {
            // Input must be a ValueExtractor, and the extracted value must match the kind's cast,
            // or a ClassCastException is thrown.
            0 -> next((input as ValueExtractor).extract(operand as Selector) as Boolean)
            1 -> next((input as ValueExtractor).extract(operand as Selector) as Long)
            2 -> next((input as ValueExtractor).extract(operand as Selector) as String)
            3 -> next((input as ValueExtractor).extract(operand as Selector))
            else -> {
                if (!(operand as SuspendPredicate).test(input)) {
                    // On failure next is never called; the exception carries this stage.
                    throw ConditionException(this)
                }
                next(input)
            }
        }
    }
}
