/*
 * A single-method contract that maps a ResolverRequest to a Resolution.Result.
 */
package lib.page.core

public interface Resolver {
    public fun resolve(params: ResolverRequest): Resolution.Result
}
