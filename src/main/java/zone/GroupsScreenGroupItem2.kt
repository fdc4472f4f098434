package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Content for one entry of items. It draws the group at index with GroupRow and holds no state of
 * its own.
 */
class GroupsScreenGroupItem2(
    private val items: List<Group>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changedFlags: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changedFlags
        // When the caller left them unset, scope sets bits 1–2 (4 changed, 2 unchanged) and index
        // sets bits 4–5 (32 changed, 16 unchanged).
        if ((changedFlags and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changedFlags
        }
        if ((changedFlags and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip recomposition when the inputs are unchanged
        if (!composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            // Skipped only when neither input changed and no run is forced.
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
        composer.startReplaceGroup(1312607417)
        sourceInformation(composer, "CN(it)*81@4079L12:Groups.kt#289f0")
        GroupRow(group, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
