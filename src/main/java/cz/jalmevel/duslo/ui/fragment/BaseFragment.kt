/*
 * Declares two adjacent top-level integer constants for menu item ids.
 */
package cz.jalmevel.duslo.ui.fragment

const val MENU_ITEM_SWITCH_TO_MAP = 1800
const val MENU_ITEM_SWITCH_TO_LIST = 1801
