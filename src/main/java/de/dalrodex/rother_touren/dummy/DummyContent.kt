/*
 * Builds 25 sample items once, on first access to the object, and stores each both in an ordered
 * list and in a map keyed by its id string.
 */
package de.dalrodex.rother_touren.dummy

/**
 * Helper class for providing sample content for user interfaces.
 */
object DummyContent {

    val ITEMS: MutableList<DummyItem> = ArrayList()
    val ITEM_MAP: MutableMap<String, DummyItem> = HashMap()
    private val COUNT = 25

    init {
        // Add some sample items.
        for (i in 1..COUNT) {
            addItem(createDummyItem(i))
        }
    }

    private fun addItem(item: DummyItem) {
        ITEMS.add(item)
        // A duplicate id would replace the map entry while the list keeps both items.
        ITEM_MAP.put(item.id, item)
    }

    private fun createDummyItem(position: Int): DummyItem {
        // For position 3 this gives id "3", content "Item 3", and details with three extra lines.
        return DummyItem(position.toString(), "Item " + position, makeDetails(position))
    }

    private fun makeDetails(position: Int): String {
        val builder = StringBuilder()
        builder.append("Details about Item: ").append(position)
        // Runs position times, so item 3 gets three lines after its heading.
        for (i in 0..position - 1) {
            builder.append("\nMore details information here.")
        }
        return builder.toString()
    }

    /**
     * A dummy item representing a piece of content.
     */
    data class DummyItem(val id: String, val content: String, val details: String) {

        /**
         * Lists show only the content text, such as "Item 3".
         */
        override fun toString(): String = content
    }
}
