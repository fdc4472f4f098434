/*
 * Groups Firestore snapshots by their helperUid field, and snapshots without one share an empty
 * key.
 */
package zone

import com.google.firebase.firestore.DocumentSnapshot

class HelperGrouping(
    private val source: Iterable<DocumentSnapshot>
) : Grouping<DocumentSnapshot, String> {
    override fun sourceIterator() = source.iterator()
    override fun keyOf(element: DocumentSnapshot) = element.getString("helperUid") ?: ""
}
