/*
 * Declares an annotation for classes only, carrying one discriminator string.
 */
package lib.page.core

@Target(AnnotationTarget.CLASS)
public annotation class Discriminator(val discriminator: String)
