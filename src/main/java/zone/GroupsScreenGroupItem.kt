package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Content for one entry of items. It renders the group at the given index through GroupRow and
 * keeps no other state.
 */
class GroupsScreenGroupItem(
    private val items: List<Group>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changedFlags: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changedFlags
        // Unless the caller already set them, record 4 or 2 in bits 1–2 for a changed or unchanged
        // scope, and 32 or 16 in bits 4–5 for index.
        if ((changedFlags and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changedFlags
        }
        if ((changedFlags and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip recomposition when the inputs are unchanged
        if (!composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            // Skipped only when both slots read unchanged and no forced run is flagged.
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                802480018,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
            )
        }
        // index must lie within items, or this throws.
        val group = items[index]
        composer.startReplaceGroup(1833154955)
        sourceInformation(composer, "CN(it)*73@3683L12:Groups.kt#289f0")
        GroupRow(group, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
