package com.lornerel.data.repo

import com.lornerel.data.dao.HiddenCategoryDao
import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.ContentType
import com.lornerel.data.model.HiddenCategoryEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Categories a profile has hidden, per content type, by the category's server id.
 */
class HiddenCategoriesRepository(private val hiddenCategoryDao: HiddenCategoryDao) {

    fun observeHiddenCategories(profileKey: String, contentType: ContentType): Flow<List<HiddenCategoryEntity>> =
        hiddenCategoryDao.observeHiddenCategories(profileKey, contentType)

    /** Server ids of the hidden categories; re-emits whenever one is hidden or shown again. */
    fun observeHiddenCategoryIds(profileKey: String, contentType: ContentType): Flow<Set<String>> =
        observeHiddenCategories(profileKey, contentType).map { rows -> rows.map { it.categoryServerId }.toSet() }

    fun isHidden(profileKey: String, contentType: ContentType, categoryServerId: String): Flow<Boolean> =
        hiddenCategoryDao.isHidden(profileKey, contentType, categoryServerId)

    /** Hides a shown category, or shows a hidden one again. */
    suspend fun toggleHidden(profileKey: String, contentType: ContentType, category: CategoryEntity): Unit =
        withContext(Dispatchers.IO) {
            val existing = hiddenCategoryDao.getHiddenCategory(profileKey, contentType, category.category_id)
            if (existing != null) {
                hiddenCategoryDao.unhide(existing)
            } else {
                hiddenCategoryDao.hide(HiddenCategoryEntity(profileKey, contentType, category.category_id, category.category_name))
            }
        }
}
