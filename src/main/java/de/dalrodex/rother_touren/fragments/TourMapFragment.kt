/*
 * Defines one public top-level compile-time Int constant with value 1001.
 */
package de.dalrodex.rother_touren.fragments

const val REQUEST_CODE_SHARE: Int = 1001
