/*
 * Maps a list index to a null content type, after reading the category at that index.
 */
package com.lornerel.tv.ui.components

import com.lornerel.data.model.CategoryEntity

private class ItemsIndexedContentType(
    private val items: List<CategoryEntity>
) : (Int) -> Any? { override fun invoke(index: Int): Any? { items[index]; return null } }
