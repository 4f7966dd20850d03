/*
 * Ways a series list can be ordered: by name, rating or date.
 */
package com.lornerel.tv.ui.series

enum class SeriesSortOrder {
    NAME_ASC, NAME_DESC, RATING_DESC, DATE_DESC
}
