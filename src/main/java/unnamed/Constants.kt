/*
 * Holds a shared constant naming the anniversary guides group.
 */
package unnamed

class Constants {
    companion object {
        val ANNIVERSARY_GUIDES_GROUP: String? = "anniversary"
    }
}
