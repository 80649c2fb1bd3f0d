/*
 * Base for named visibilities that can be compared by rank through Visibilities.levels. The
 * printed form always comes from getName, since toString is final.
 */
package lib.page.core

abstract class Visibility(
    @JvmField val name: String,
    @JvmField val isSticky: Boolean
) {
    /** How a descriptor renderer prints this visibility. */
    open val descriptorRenderer: String get() = name

    /** The plain visibility that this one stands for. */
    open val normalize: Visibility get() = this

    /**
     * Returns 0 for the same instance, null when either has no level or two distinct visibilities
     * share a level, and otherwise this level minus the other: levels 3 and 1 give 2.
     */
    open fun levelDifference(visibility: Visibility): Int? {
        val levels = Visibilities.levels
        return when {
            this === visibility -> 0
            levels[this] == null || levels[visibility] == null -> null
            else -> {
                val thisLevel = levels[this]
                val otherLevel = levels[visibility]
                if (thisLevel == otherLevel) {
                    return null
                }
                if (thisLevel != null && otherLevel != null)
                    thisLevel - otherLevel
                else
                    null
            }
        }
    }

    open fun getName(): String {
        return name
    }

    final override fun toString(): String {
        return getName()
    }

    open fun resolve(): Visibility? {
        return this
    }
}
