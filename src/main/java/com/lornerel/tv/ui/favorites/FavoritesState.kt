package com.lornerel.tv.ui.favorites

/**
 * Estado UI para [FavoritesFragment].
 *
 * Genérico (no específico a un tipo de contenido) — combina favoritos de Live TV,
 * Movies y Series, con contadores por tipo.
 *
 * @property items Lista actual de favoritos.
 * @property filter Filtro activo (por defecto Todos).
 * @property gridColumns Número de columnas del grid. Default 6.
 * @property isLoading `true` mientras se cargan los favoritos.
 * @property liveCount Total de favoritos del tipo "live" (canales).
 * @property moviesCount Total de favoritos del tipo "movie".
 * @property seriesCount Total de favoritos del tipo "series".
 */
data class FavoritesState(
    val items: List<FavoriteItem> = emptyList(),
    val filter: FavoriteFilter = FavoriteFilter.ALL,
    val gridColumns: Int = 6,
    val isLoading: Boolean = false,
    val liveCount: Int = 0,
    val moviesCount: Int = 0,
    val seriesCount: Int = 0
)
