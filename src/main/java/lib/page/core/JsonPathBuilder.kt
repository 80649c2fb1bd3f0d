/*
 * Tracks a position in JSON as two parallel stacks, elements and indices, with depth as the top
 * slot, and renders that position as a path string that starts with $.
 */
package lib.page.core

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind

internal class JsonPathBuilder {
    // Holds SerialDescriptors, RootMarker or other path keys
    var elements = arrayOfNulls<Any?>(8)
    var indices = IntArray(8) { -1 }
    var depth = -1

    private object RootMarker

    fun buildPath(): String {
        val basePath = StringBuilder("$")
        for (i in 0..depth) {
            val element = elements[i]
            if (element is SerialDescriptor) {
                // List levels print their index in brackets, e.g. index 2 gives [2]; -1 means no
                // index yet and prints nothing.
                if (element.kind == StructureKind.LIST) {
                    if (indices[i] != -1) {
                        basePath.append("[").append(indices[i]).append("]")
                    }
                } else {
                    // Other descriptors print the name of element idx, e.g. .name, and print
                    // nothing while idx is negative.
                    val idx = indices[i]
                    if (idx >= 0) {
                        basePath.append(".").append(element.getElementName(idx))
                    }
                }
            } else if (element !== RootMarker) {
                // Any other non-root key is printed quoted, e.g. key gives ['key'].
                basePath.append("['").append(element).append("']")
            }
        }
        return basePath.toString()
    }

    fun grow() {
        // Both arrays take twice the current depth as their size; indices.copyOf pads new slots
        // with 0, not -1.
        elements = elements.copyOf(depth * 2)
        indices = indices.copyOf(depth * 2)
    }

    override fun toString(): String {
        return buildPath()
    }
}
