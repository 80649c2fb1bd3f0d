/*
 * Holds the fully qualified names of the kotlin.internal NoInfer and Exact annotations.
 */
package lib.page.core

object InferenceAnnotations {
    val annotations = setOf(FqName("kotlin.internal.NoInfer"), FqName("kotlin.internal.Exact"))
}
