package com.lornerel.tv.ui.livetv

/**
 * ContentType implementation pour les items de la liste.
 */
private class HideCategoriesItemContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Accès conservé : vérifie que l'index est dans les bornes
        items[index]
        // Every item gets the same null content type, so all are treated alike.
        return null
    }
}
