package com.lornerel.tv.ui.movies

// Forwards a selected category id to the view model.
class MoviesCategorySelector(
    private val viewModel: MoviesViewModel,
) : (Int) -> Unit {
    /**
     * Passes the id through unchanged, with no range check here.
     */
    override fun invoke(catId: Int) {
        viewModel.selectCategory(
            id = catId,
        )
    }
}
