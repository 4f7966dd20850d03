package com.lornerel.data.db

import androidx.room.TypeConverter

/**
 * Stores Booleans as 1 or 0 and back, null staying null; any other integer reads as false.
 */
class Converters {
    @TypeConverter
    fun fromBool(b: Boolean?): Int? = b?.let { if (it) 1 else 0 }

    @TypeConverter
    fun toBool(i: Int?): Boolean? = i?.let { it == 1 }
}
