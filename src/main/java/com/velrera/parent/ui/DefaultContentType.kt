package com.velrera.parent.ui

// Default content type for list items: every item gets none.
internal object DefaultContentType : (Any?) -> Any? {
    /**
     * Every item shares the null content type, so any item slot may be reused for any other.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
