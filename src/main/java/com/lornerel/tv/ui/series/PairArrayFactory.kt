package com.lornerel.tv.ui.series

import kotlinx.coroutines.flow.Flow

// Cria o array de resultados do combine, uma posição por fluxo
class PairArrayFactory(
    private val flowArray: Array<out Flow<*>>
) : () -> Array<Pair<Int, Int>?> {
    /**
     * One null slot per source flow, filled as each flow emits.
     */
    override fun invoke(): Array<Pair<Int, Int>?> = arrayOfNulls(flowArray.size)
}
