/*
 * Room type converters that turn model values into single text columns and back. A Point is stored
 * as JSON via Moshi, string lists are joined by DELIMITER, int lists by commas, enums by name and
 * Content as a boolean string. Each reader falls back to a fixed default on null or unknown input,
 * so a bad stored value reads as that default rather than failing.
 */
package de.dalrodex.library.database

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import de.dalrodex.library.model.Content
import de.dalrodex.library.model.Point
import de.dalrodex.library.network.enums.GuideType
import de.dalrodex.library.network.enums.TourDifficulty

class Converters {
    /**
     * KotlinJsonAdapterFactory lets Moshi build adapters for Kotlin classes by reflection.
     */
    var moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
    val DELIMITER ="\u00A1"

    @TypeConverter
    fun pointFromJson(data: String?): Point {
        return if (data == null || data.isBlank()) {
            Point(-1, 0.0, 0.0, 0.0, "", -1)
        } else {
            // If the adapter yields null, the same placeholder Point as for blank input is
            // returned.
            moshi.adapter(Point::class.java)?.fromJson(data) ?: Point(-1, 0.0, 0.0, 0.0, "", -1)
        }
    }

    @TypeConverter
    fun pointToJson(point: Point) : String {
        return moshi.adapter(Point::class.java)?.toJson(point) ?: ""
    }

    @TypeConverter
    fun stringToStringList(data: String?): List<String> {
        return if (data == null || data.isBlank()) {
            emptyList()
        } else {
            // An element that itself contains DELIMITER reads back as several elements, and a list
            // holding only an empty string reads back empty.
            data.split(DELIMITER).toList()
        }
    }

    @TypeConverter
    fun stringListToString(list: List<String>?): String {
        return list?.joinToString(DELIMITER) ?: ""
    }

    @TypeConverter
    fun stringToGuideType(data: String?): GuideType {
        // Exact, case-sensitive name match; null or an unknown name yields None.
        for (type: GuideType in GuideType.values()) {
            if(type.name == data) {
                return type
            }
        }
        return GuideType.None
    }

    @TypeConverter
    fun guideTypeToString(type: GuideType): String {
        return type.name
    }

    @TypeConverter
    fun stringToIntList(data: String?): List<Int>? {
        // Parts that don't parse are dropped, so "1, x,3" gives [1, 3].
        return if (data == null) emptyList() else data.split(",").mapNotNull { it.trim().toIntOrNull() }
    }

    @TypeConverter
    fun intListToString(ints: List<Int>): String? {
        return ints.joinToString(",")
    }

    @TypeConverter
    fun stringToTourDifficulty(data: String?): TourDifficulty {
        // Same lookup as for GuideType; null or an unknown name yields EASY.
        for (type: TourDifficulty in TourDifficulty.values()) {
            if(type.name == data) {
                return type
            }
        }
        return TourDifficulty.EASY
    }

    @TypeConverter
    fun tourDifficultyToString(type: TourDifficulty): String {
        return type.name
    }

    @TypeConverter
    fun stringToContent(data: String?): Content {
        // Kotlin's toBoolean is true only for "true", ignoring case.
        val value = data?.toBoolean() ?: false
        return Content(value)
    }

    @TypeConverter
    fun contentToString(content: Content): String {
        return content.hasImage.toString()
    }
}
