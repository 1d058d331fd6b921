/*
 * Turns an item content-type function into a per-index lookup over a fixed list.
 */
package com.velrera.parent.ui

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
