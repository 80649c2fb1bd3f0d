/*
 * Declares a marker type extending ExtensionMarker and adding no members.
 */
package lib.page.core

interface LabelledValue : ExtensionMarker
