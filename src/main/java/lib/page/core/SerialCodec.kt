/*
 * Combines a writer and a reader for one type into a single codec.
 */
package lib.page.core

public interface SerialCodec<T> : SerialWriter<T>, SerialReader<T>
