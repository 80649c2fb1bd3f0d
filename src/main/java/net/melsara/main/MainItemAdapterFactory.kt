/*
 * Zero-argument function object; each call builds a new MainItemAdapter.
 */
package net.melsara.main

object MainItemAdapterFactory : () -> MainItemAdapter {
    override fun invoke(): MainItemAdapter {
        return MainItemAdapter()
    }
}
