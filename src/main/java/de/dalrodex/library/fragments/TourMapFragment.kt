package de.dalrodex.library.fragments

/**
 * Request code passed with the share intent so its result can be matched in onActivityResult.
 */
const val REQUEST_CODE_SHARE = 1001
