package com.lornerel.tv.ui.series

/** True se existe pelo menos mais uma página a carregar. */
internal fun hasMorePages(current: Int, total: Int): Boolean = current < total - 1
