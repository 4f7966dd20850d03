package com.lornerel.data.repo

import com.lornerel.data.dao.CategoryOrderDao
import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.CategoryOrderEntity
import com.lornerel.data.model.ContentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext

/**
 * Repository for user-defined category ordering.
 * 
 * Orders are profile-specific and content-type-specific.
 */
class CategoryOrderRepository(private val categoryOrderDao: CategoryOrderDao) {
    
    /**
     * Get custom orders for a profile and content type as Flow.
     */
    fun observeOrders(profileName: String, contentType: ContentType): Flow<List<CategoryOrderEntity>> {
        return categoryOrderDao.observeOrdersForProfile(profileName, contentType)
    }
    
    /**
     * Apply custom ordering to a list of categories.
     * Categories with custom orders appear first (in custom order), then unordered ones follow
     * in their original order.
     * 
     * If no custom orders exist, returns the original list unchanged.
     */
    fun applyCustomOrdering(
        categories: Flow<List<CategoryEntity>>,
        profileName: String,
        contentType: ContentType
    ): Flow<List<CategoryEntity>> {
        // combine emits only once both flows have emitted, then recomputes whenever either
        // changes.
        return combine(
            categories,
            observeOrders(profileName, contentType)
        ) { cats, orders ->
            applyOrdering(cats, orders)
        }
    }
    
    /**
     * Ties on customOrder keep their incoming order because sortBy is stable. With duplicate
     * categoryServerId rows, associate keeps the last one.
     */
    private fun applyOrdering(
        categories: List<CategoryEntity>,
        orders: List<CategoryOrderEntity>
    ): List<CategoryEntity> {
        // If no custom ordering, return original
        if (orders.isEmpty()) return categories
        
        // Build map of categoryServerId -> customOrder
        val orderMap = orders.associate { it.categoryServerId to it.customOrder }
        
        // Separate categories into ordered and unordered
        val ordered = mutableListOf<Pair<CategoryEntity, Int>>()
        val unordered = mutableListOf<CategoryEntity>()
        
        categories.forEach { category ->
            val customOrder = orderMap[category.category_id]
            if (customOrder != null) {
                ordered.add(category to customOrder)
            } else {
                unordered.add(category)
            }
        }
        
        // Sort ordered by their custom order, then append unordered
        ordered.sortBy { it.second }
        // Unordered categories always follow every ordered one and keep their relative input
        // order.
        return ordered.map { it.first } + unordered
    }
    
    /**
     * Move a category to a specific position in the order.
     * This will renumber all categories.
     */
    suspend fun moveCategoryToPosition(
        profileName: String,
        contentType: ContentType,
        categoryServerId: String,
        newPosition: Int,
        allCategories: List<CategoryEntity>
    ): Unit = withContext(Dispatchers.IO) {
        val currentOrdersList = categoryOrderDao.getOrdersForProfile(profileName, contentType)
        val currentOrders = currentOrdersList.associate { it.categoryServerId to it.customOrder }.toMutableMap()
        
        // Get ordered IDs from current custom ordering
        val currentDisplayOrder = applyOrdering(allCategories, currentOrdersList)
        val orderedIds = currentDisplayOrder.map { it.category_id }.toMutableList()
        
        // Find and remove the category
        val oldIndex = orderedIds.indexOf(categoryServerId)
        // A category missing from allCategories is a no-op. The equality test uses the unclamped
        // newPosition, so an out-of-range position still moves the item to an end.
        if (oldIndex == -1 || oldIndex == newPosition) return@withContext
        
        orderedIds.removeAt(oldIndex)
        
        // Insert at new position
        val insertAt = newPosition.coerceIn(0, orderedIds.size)
        orderedIds.add(insertAt, categoryServerId)
        
        // Save new order for all
        val newOrders = orderedIds.mapIndexed { index, serverId ->
            CategoryOrderEntity(
                profileName = profileName,
                contentType = contentType,
                categoryServerId = serverId,
                customOrder = index
            )
        }
        
        // Every category in allCategories is rewritten with orders 0..n-1, so after the first move
        // all of them count as custom-ordered. Stored orders for ids absent from allCategories are
        // left as they were.
        categoryOrderDao.upsertAll(newOrders)
    }
    
    /**
     * Move a category up one position.
     */
    suspend fun moveCategoryUp(
        profileName: String,
        contentType: ContentType,
        categoryServerId: String,
        allCategories: List<CategoryEntity>
    ) = withContext(Dispatchers.IO) {
        val currentOrdersList = categoryOrderDao.getOrdersForProfile(profileName, contentType)
        val currentOrder = applyOrdering(allCategories, currentOrdersList)
        val currentIndex = currentOrder.indexOfFirst { it.category_id == categoryServerId }
        
        // Zero means the category is already at the top, and -1 means it was not found; both leave
        // the order unchanged.
        if (currentIndex > 0) {
            moveCategoryToPosition(profileName, contentType, categoryServerId, currentIndex - 1, allCategories)
        }
    }
    
    /**
     * Move a category down one position.
     */
    suspend fun moveCategoryDown(
        profileName: String,
        contentType: ContentType,
        categoryServerId: String,
        allCategories: List<CategoryEntity>
    ) = withContext(Dispatchers.IO) {
        val currentOrdersList = categoryOrderDao.getOrdersForProfile(profileName, contentType)
        val currentOrder = applyOrdering(allCategories, currentOrdersList)
        val currentIndex = currentOrder.indexOfFirst { it.category_id == categoryServerId }
        
        // Excludes -1, which means not found, and the last index.
        if (currentIndex >= 0 && currentIndex < currentOrder.size - 1) {
            moveCategoryToPosition(profileName, contentType, categoryServerId, currentIndex + 1, allCategories)
        }
    }
    
    /**
     * Move a category to the top.
     */
    suspend fun moveCategoryToTop(
        profileName: String,
        contentType: ContentType,
        categoryServerId: String,
        allCategories: List<CategoryEntity>
    ) = withContext(Dispatchers.IO) {
        moveCategoryToPosition(profileName, contentType, categoryServerId, 0, allCategories)
    }
    
    /**
     * Move a category to the bottom.
     */
    suspend fun moveCategoryToBottom(
        profileName: String,
        contentType: ContentType,
        categoryServerId: String,
        allCategories: List<CategoryEntity>
    ) = withContext(Dispatchers.IO) {
        // For an empty list this is -1, but the category cannot be found, so nothing is written.
        moveCategoryToPosition(profileName, contentType, categoryServerId, allCategories.size - 1, allCategories)
    }
    
    /**
     * Reset category order to default.
     * Clears all custom ordering for this profile/content type.
     */
    suspend fun resetToDefaultOrder(profileName: String, contentType: ContentType): Unit = withContext(Dispatchers.IO) {
        categoryOrderDao.clearOrdersForProfile(profileName, contentType)
    }
    
    /**
     * Check if custom ordering has been set for this profile/content type.
     */
    suspend fun hasCustomOrdering(profileName: String, contentType: ContentType): Boolean {
        return withContext(Dispatchers.IO) {
            // A single stored row for this profile and content type counts as custom ordering.
            categoryOrderDao.getOrderCount(profileName, contentType) > 0
        }
    }
}
