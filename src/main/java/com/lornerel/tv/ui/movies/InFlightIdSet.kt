package com.lornerel.tv.ui.movies

// Holds at most 50 ids; the oldest one is dropped to make room.
private class InFlightIdSet : LinkedHashSet<Int>() {
    override fun add(element: Int): Boolean {
        // Insertion order makes the first id the oldest; when full, even a duplicate evicts it.
        if (size >= 50) remove(iterator().next())
        return super.add(element)
    }
}
