/*
 * Pairs a nullable category id with the profile's key, Kids or Me.
 */
package com.lornerel.tv.ui.movies

import com.lornerel.tv.profile.ViewerProfile

private suspend fun moviesFlowPair(categoryId: Int?, profile: ViewerProfile): Pair<Int?, String> =
   Pair(categoryId, if (profile == ViewerProfile.Kids) "Kids" else "Me")
