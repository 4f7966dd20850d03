/*
 * Lets the view model's category selection be passed wherever an (Int) -> Unit callback is
 * expected.
 */
package com.lornerel.tv.ui.series

internal class CategorySelector(private val viewModel: SeriesViewModel) :
    (Int) -> Unit {
    override fun invoke(category: Int) {
        viewModel.selectCategory(category)
    }
}
