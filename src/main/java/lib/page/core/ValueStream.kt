package lib.page.core

/** The flow type of lib.page.core's state holders (ValueProvider): the library's Flow. */
typealias ValueStream<T> = kotlinx.coroutines.flow.Flow<T>

/** The writable side of MutableEquatableValue: the library's MutableSharedFlow. */
typealias MutableValue<T> = kotlinx.coroutines.flow.MutableSharedFlow<T>
