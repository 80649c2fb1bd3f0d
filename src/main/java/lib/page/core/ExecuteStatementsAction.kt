/*
 * One-argument callback that appends a RawJsonsStatement, built from the stored rawJsons and the
 * default failure listener, to the list it receives.
 */
package lib.page.core

class ExecuteStatementsAction: LambdaBase, Transform1<Any?, Any> {
    private val executor: StatementExecutor
    private val rawJsons: List<RawJson>

    constructor(executor: StatementExecutor, rawJsons: List<RawJson>) : super(1) {
        this.executor = executor
        this.rawJsons = rawJsons
    }

    override fun invoke(p1: Any?): Any {
        // Any argument that is not a MutableList, including null, throws ClassCastException.
        val statements = p1 as MutableList<Any?>
        statements.add(RawJsonsStatement(rawJsons, FailedTransactionsListener.DEFAULT))
        return Unit
    }


}
