/*
 * Room type converters that turn Point, string lists, int lists, both enums and Content into
 * column strings and back. Points go through a Moshi adapter as JSON, string lists are joined with
 * DELIMITER, int lists use Room's StringUtil, enums store their name, and Content stores only
 * hasImage. Null, blank or unknown input decodes to a default: a placeholder Point with -1 in its
 * first and last fields, an empty list, GuideType.None or TourDifficulty.EASY.
 */
package de.dalrodex.rother_touren.database

import android.annotation.SuppressLint
import android.arch.persistence.room.TypeConverter
import android.arch.persistence.room.util.StringUtil

import com.squareup.moshi.Moshi

import de.dalrodex.rother_touren.model.Content
import de.dalrodex.rother_touren.model.Point
import de.dalrodex.rother_touren.network.enums.GuideType
import de.dalrodex.rother_touren.network.enums.TourDifficulty

/**
 * Converters used for the database.
 */
class Converters {
    var moshi = Moshi.Builder().build()!!
    /**
     * Joins and splits string lists, for example ["a","b"] becomes "a¡b", and an element
     * containing this character comes back as several elements.
     */
    val DELIMITER = "¡"

    @TypeConverter
    fun pointFromJson(data: String?): Point {
        if (data.isNullOrBlank()) {
            return Point(-1, 0.0, 0.0, 0.0, "", -1)
        }
        // Falls back to the same placeholder Point when the adapter or the parse yields null.
        return moshi.adapter(Point::class.java)?.fromJson(data) ?: Point(-1, 0.0, 0.0, 0.0, "", -1)
    }

    @TypeConverter
    fun pointToJson(point: Point): String {
        return moshi.adapter(Point::class.java)?.toJson(point) ?: ""
    }

    @TypeConverter
    fun stringToStringList(data: String?): List<String> {
        if (data.isNullOrBlank()) {
            return emptyList()
        }
        return data!!.split(DELIMITER).toList()
    }

    @TypeConverter
    fun stringListToString(list: List<String>?): String {
         // A null list is stored as "", which decodes back to an empty list.
         return list?.joinToString(DELIMITER) ?: ""
    }

    @TypeConverter
    fun stringToGuideType(data: String?): GuideType {
        // Matches the exact enum name, so null or an unknown name becomes GuideType.None.
        return GuideType.values().associateBy(GuideType::name)[data] ?: GuideType.None
    }

    @TypeConverter
    fun guideTypeToString(type: GuideType): String {
        return type.name
    }

    @SuppressLint("RestrictedApi")
    @TypeConverter
    fun stringToIntList(data: String?): List<Int>? {
        // A null column gives an empty list, and any other value is parsed by StringUtil.
        return if (data == null) emptyList() else StringUtil.splitToIntList(data)
    }

    @SuppressLint("RestrictedApi")
    @TypeConverter
    fun intListToString(ints: List<Int>): String? {
        return StringUtil.joinIntoString(ints)
    }

    @TypeConverter
    fun stringToTourDifficulty(data: String?): TourDifficulty {
        // Null or an unknown name falls back to EASY.
        return TourDifficulty.values().associateBy(TourDifficulty::name)[data] ?: TourDifficulty.EASY
    }

    @TypeConverter
    fun tourDifficultyToString(type: TourDifficulty): String {
        return type.name
    }

    @TypeConverter
    fun stringToContent(data: String?): Content {
        // parseBoolean gives true only for "true" in any case, so null or any other text gives
        // hasImage false.
        return Content(java.lang.Boolean.parseBoolean(data))
    }

    @TypeConverter
    fun contentToString(content: Content): String {
        return content.hasImage.toString()
    }
}
