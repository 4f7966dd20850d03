/*
 * Lists the sort orders offered for the movie list.
 */
package com.lornerel.tv.ui.movies

enum class MovieSortOrder { NAME_ASC, NAME_DESC, RATING_DESC, DATE_DESC }
