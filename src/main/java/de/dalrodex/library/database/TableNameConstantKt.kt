/*
 * Table names of the Room entities, plus Product, dropped by migration 9→10.
 */
@file:JvmName("TableNameConstantKt")

package de.dalrodex.library.database

// tables
const val t_guide = "Guide"
const val t_tour = "Tour"
const val t_poi = "Poi"
const val t_richContent = "RichContent"
const val t_point = "Point"

const val t_product = "Product"
