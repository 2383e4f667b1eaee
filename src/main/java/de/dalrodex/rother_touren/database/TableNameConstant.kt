/*
 * Table names shared by the DAO queries and the schema migration.
 */
package de.dalrodex.rother_touren.database

const val t_guide = "Guide"
const val t_product = "Product"
const val t_richContent = "RichContent"
const val t_tour = "Tour"
const val t_poi = "Poi"
const val t_point = "Point"
