/*
 * Posts whose id equals pin sort first; all other pairs compare equal.
 */
package zone

import kotlin.comparisons.compareValues

internal class ProfilePinnedFirstComparator(private val pin: String) : Comparator<Post> {
    override fun compare(a: Post?, b: Post?) =
        compareValues(b!!.id == pin, a!!.id == pin)
}
