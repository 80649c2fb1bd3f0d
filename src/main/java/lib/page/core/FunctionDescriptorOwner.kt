/*
 * A decoder that also exposes a package fragment and a container.
 */
package lib.page.core

interface FunctionDescriptorOwner : ValueDecoder, StructureDecoder {

    val packageFragment: DecoderFormat

    val container: DecodedElement
}
