package com.lornerel.tv.ui.livetv

/**
 * Key implementation pour les items de la liste.
 */
private class HideCategoriesItemKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Throws if index is outside items; the key depends on both position and item.
        return key(index, items[index])
    }
}
