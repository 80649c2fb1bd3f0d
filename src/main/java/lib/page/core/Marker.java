/*
 * Declares no methods, so implementing it adds only a type.
 */
package lib.page.core;

public interface Marker {
}
