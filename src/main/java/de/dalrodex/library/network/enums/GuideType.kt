/*
 * Derives a guide series type from tag strings and maps each type to a heading text and a map icon
 * drawable. getTypeFromTags scans the tags, and getMapIconFromTags passes its result to
 * getMapIconForGuideType. getTypeFromTags never returns None, so None only reaches the two lookups
 * when it is passed in directly.
 */
package de.dalrodex.library.network.enums

import androidx.annotation.DrawableRes
import de.dalrodex.library.R

enum class GuideType {
    None, HikingGuide, SkitourGuide, MTBGuide, SledGuide, ShowShoeGuide, NordicGuide, AlpineGuide, MountaineeringGuide, TrailrunningGuide, ViaFerrataGuide, ClimbingGuide;
    companion object {
        fun getTypeFromTags(tags: List<String>): GuideType {
            // HikingGuide is the result for an empty list or when no "@free" tag contains a known
            // series code.
            var guideType = HikingGuide
            // All tags are scanned and a later match overwrites an earlier one, so ["a@free
            // reihe_mtb", "b@free reihe_sf"] yields SkitourGuide.
            tags.forEach { tag ->
                if (tag.contains("@free")) {
                    // These are substring checks; a tag holding several codes takes the first one
                    // in this chain.
                    if (tag.contains("reihe_sf"))
                        guideType = SkitourGuide
                    else if (tag.contains("reihe_mtb"))
                        guideType = MTBGuide
                    else if (tag.contains("reihe_rof"))
                        guideType = SledGuide
                    else if (tag.contains("reihe_ssf"))
                        guideType = ShowShoeGuide
                    else if(tag.contains("reihe_lf"))
                        guideType = NordicGuide
                    else if(tag.contains("reihe_ht"))
                        guideType = AlpineGuide
                    else if(tag.contains("reihe_bs"))
                        guideType = MountaineeringGuide
                    else if(tag.contains("reihe_tr"))
                        guideType = TrailrunningGuide
                    else if(tag.contains("reihe_ksf"))
                        guideType = ViaFerrataGuide
                    else if(tag.contains("reihe_kf"))
                        guideType = ClimbingGuide
                }
            }
            return guideType
        }

        /**
         * The when is exhaustive over the enum, and every type without its own heading falls back
         * to "Wander-Guides".
         */
        fun getTitleForGuideType(guideType: GuideType): String {
            return when (guideType) {
                None, HikingGuide, MTBGuide, NordicGuide, AlpineGuide, MountaineeringGuide, TrailrunningGuide, ViaFerrataGuide, ClimbingGuide -> "Wander-Guides"
                SledGuide -> "Rodel-Guides"
                SkitourGuide -> "Skitouren-Guides"
                ShowShoeGuide -> "Schneeschuh-Guides"
            }
        }
        @DrawableRes
        fun getMapIconFromTags(tags: List<String>): Int {
            return getMapIconForGuideType(getTypeFromTags(tags))
        }

        @DrawableRes
        fun getMapIconForGuideType(guideType: GuideType): Int{
            // Every branch except ShowShoeGuide resolves to ic_mapicon_wander.
            return when(guideType){
                None, HikingGuide, MTBGuide, NordicGuide, AlpineGuide, MountaineeringGuide, TrailrunningGuide, ViaFerrataGuide, ClimbingGuide -> R.drawable.ic_mapicon_wander
                SledGuide -> R.drawable.ic_mapicon_wander
                SkitourGuide -> R.drawable.ic_mapicon_wander
                ShowShoeGuide -> R.drawable.ic_mapicon_winter
            }
        }
    }
}
