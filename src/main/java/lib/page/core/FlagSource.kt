/*
 * Computes integer flags through a sealed set of providers. `ZeroFlags` gives 0, `MaskedFlags`
 * gives every `KindFilter` bit except the variable and function bits. `toString` returns the
 * simple class name.
 */
package lib.page.core

sealed class FlagSource {
    abstract fun computeFlags(): Int

    final override fun toString(): String {
        return this::class.java.simpleName
    }

    object ZeroFlags : FlagSource() {
        override fun computeFlags(): Int {
            return 0
        }
    }

    object MaskedFlags : FlagSource() {
        // Full mask with the function and variable bits cleared
        @JvmField
        val FLAGS: Int = (KindFilter.VARIABLES_MASK or KindFilter.FUNCTIONS_MASK).inv() and KindFilter.ALL_MASK

        override fun computeFlags(): Int {
            return FLAGS
        }
    }
}
