/*
 * Function object given the name "registerSelectForOnJoin" and its JVM signature. invoke reads
 * job.U() until the state is not h82, then calls select.b(Unit); if h0 on an h82 state returns
 * zero or more, it passes job.x(job.e(select)) to select.a instead. A negative h0 result makes it
 * read the state again.
 */
package lib.page.core

class SelectRegisterFunction : ju1(
    3,
    fh2::class.java,
    "registerSelectForOnJoin",
    "registerSelectForOnJoin(Lkotlinx/coroutines/selects/SelectInstance;Ljava/lang/Object;)V",
    0
), nt1 {

    override fun invoke(owner: Any?, selectInstance: Any?, param: Any?): Any? {
        val job = owner as fh2
        val select = selectInstance as d44<*>
        var incomplete = false
        while (true) {
            val state = job.U()
            if (state !is h82) {
                incomplete = false
                break
            }
            if (job.h0(state) >= 0) {
                incomplete = true
                break
            }
        }
        if (!incomplete) {
            select.b(Unit)
        } else {
            select.a(job.x(job.e(select)))
        }
        return Unit
    }

    companion object {
        @JvmField
        val INSTANCE = SelectRegisterFunction()
    }
}
