/*
 * Renders the thread at a given index as a ThreadRow, passing the other participant's profile and
 * whether the thread is pinned.
 */
package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class ThreadItemContent(
    private val items: List<Thread>,
    val people: SnapshotStateMap<String, Profile>,
    val pins: Set<String>,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope, p2: Int) {
        val thread = items[p2]
        // The people lookup yields null when there is no entry for otherUid, and ThreadRow
        // receives that null.
        ThreadRow(thread, people[thread.otherUid], thread.id in pins)
    }
}
