/*
 * Wraps a Needle and yields its state by calling the Needle's stateProvider anew on each resolve,
 * with nothing cached.
 */
package lib.page.core

class ContainerState<S, SE>(
    val containerContext: Needle<S, SE>
) {
    fun resolve(): S {
        return containerContext.stateProvider.invoke()
    }
}
