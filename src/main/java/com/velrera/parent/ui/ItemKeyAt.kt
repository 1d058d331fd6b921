/*
 * Turns an item key function into a per-index key lookup over a fixed list.
 */
package com.velrera.parent.ui

internal class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
