/*
 * Declares factory methods for signature parts of SignatureTypes plus GenericSignature and
 * MetaSignature. Most take a ResultProvider, a transform or settings, while base and field take no
 * input.
 */
package lib.page.core

interface SignatureFactory {
    fun header(ctx: ResultProvider): SignatureTypes.Header
    fun kind(kind: Transform1<*, *>): SignatureTypes.Kind
    fun value(ev: Transform1<*, *>): SignatureTypes.Value
    fun base(): SignatureTypes.Base

    fun generic(
            name: Sink.Config,
            mode: Settings,
            interval: Options
    ): GenericSignature

    fun count(owner: ResultProvider): SignatureTypes.Count
    fun field(): SignatureTypes.Field
    fun meta(vm: ResultProvider): MetaSignature
}
