/*
 * Builds an item key by passing the index and the category at that index to key.
 */
package com.lornerel.tv.ui.components

import com.lornerel.data.model.CategoryEntity

private class ItemsIndexedKey(
    private val key: (Int, CategoryEntity) -> Any, private val items: List<CategoryEntity>
) : (Int) -> Any { override fun invoke(index: Int) = key(index, items[index]) }
