package com.lornerel.tv.ui.series

import com.lornerel.data.model.CategoryEntity
import com.lornerel.tv.profile.ViewerProfile

/** Filtro de categorias usado pelo diálogo de ocultar categorias na série. */
internal fun filterCategoriesForHideDialog(
    cats: List<CategoryEntity>,
    profile: ViewerProfile,
    allowed: Set<String>,
) = filterSeriesCategories(cats, profile, allowed)
