/*
 * Wraps a fixed JobHandle as a JobState whose isActive always reports false.
 */
package lib.page.core

class JobWrapper(@JvmField val job: JobHandle) : JobState {
    override fun getJob(): JobHandle? {
        return job
    }

    override fun isActive(): Boolean {
        return false
    }

    override fun toString(): String {
        return super.toString()
    }
}
