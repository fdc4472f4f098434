/*
 * Renders one member row of a group's lazy member list: it picks items[index], builds kick,
 * promote and ownership-transfer callbacks, and hands them to MemberRow with the group and the
 * permission flags. Each callback is stored in the composer's remembered slots and rebuilt only
 * when coroutineScope, ctx, gid or the member changes. Each action launches a coroutine that calls
 * Client and checks the shared busy flag first, so while one action runs a new one returns at
 * once. A failed result shows a long toast with the error message or a fallback text.
 */
package zone

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Serves as the lazy-list item content, taking the item scope, the row index, the composer and the
 * caller's change flags.
 */
class GroupScreenMemberItems(
    private val items: List<GroupMember>,
    private val group: Group,
    private val canManage: Boolean,
    private val isOwnerG: Boolean,
    private val coroutineScope: CoroutineScope,
    private val ctx: Context,
    private val gid: String,
    private val busy: MutableState<Boolean>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changedFlags: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changedFlags
        // Bits 1-2 describe scope: when the caller left them 0, the composer is asked and 4 is
        // recorded for changed or 2 for unchanged.
        if ((changedFlags and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changedFlags
        }
        // Bits 4-5 describe index the same way, with 32 for changed or 16 for unchanged.
        if ((changedFlags and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip recomposition when the inputs are unchanged
        if (!composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            composer.skipToGroupEnd()
            return
        }
        // The trace start here and the trace end at the bottom are both guarded by
        // isTraceInProgress, so they stay paired.
        if (isTraceInProgress()) {
            traceEventStart(
                802480018,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
            )
        }
        var changed: Boolean
        // Throws IndexOutOfBoundsException when index falls outside items.
        val item = items[index]
        // Must be closed by endReplaceGroup after MemberRow; each remember block below is
        // bracketed by its own marker start and end.
        composer.startReplaceGroup(-526883644)
        sourceInformation(
            composer,
            "CN(m)*322@20374L41,323@20450L56,324@20541L77,321@20275L344:Groups.kt#289f0"
        )

        sourceInformationMarkerStart(composer, 1784121936, "CC(remember):Groups.kt#9igjgp")
        // The lambda is rebuilt only if one of these four inputs changed, or if the slot is still
        // empty on first composition; otherwise the stored instance is reused.
        changed = composer.changedInstance(coroutineScope) or composer.changedInstance(ctx) or
            composer.changed(gid) or composer.changed(item)
        var kickValue = composer.rememberedValue()
        if (changed || kickValue === Composer.Empty) {
            val kick: () -> Unit = {
                coroutineScope.launch(ExceptionHandler.handler) {
                    // Checking and then setting the shared busy flag lets one member action run at
                    // a time; a second tap while busy does nothing.
                    if (busy.value) return@launch
                    busy.value = true
                    try {
                        val r = Client.groupKick(ctx, gid, item.did)
                        if (r.isFailure) {
                            Toast.makeText(
                                ctx,
                                r.exceptionOrNull()?.message ?: "Failed to remove",
                                Toast.LENGTH_LONG
                            ).show()
                            // Returning from inside try still runs the finally block, so busy is
                            // cleared after a failure, a success or an exception.
                            return@launch
                        }
                    } finally {
                        busy.value = false
                    }
                }
            }
            kickValue = kick
            composer.updateRememberedValue(kick)
        }
        @Suppress("UNCHECKED_CAST")
        val onKick = kickValue as () -> Unit
        sourceInformationMarkerEnd(composer)

        sourceInformationMarkerStart(composer, 1784124383, "CC(remember):Groups.kt#9igjgp")
        // Uses the same four keys as the kick callback, so the promote lambda is replaced under
        // the same conditions.
        changed = composer.changedInstance(coroutineScope) or composer.changedInstance(ctx) or
            composer.changed(gid) or composer.changed(item)
        var promoteValue = composer.rememberedValue()
        if (changed || promoteValue === Composer.Empty) {
            val promoteAction: (Boolean) -> Unit = { promote: Boolean ->
                coroutineScope.launch(ExceptionHandler.handler) {
                    if (busy.value) return@launch
                    busy.value = true
                    try {
                        // The promote flag given to the callback is forwarded unchanged to
                        // Client.groupPromote.
                        val r = Client.groupPromote(ctx, gid, item.did, promote)
                        if (r.isFailure) {
                            Toast.makeText(
                                ctx,
                                r.exceptionOrNull()?.message ?: "Failed",
                                Toast.LENGTH_LONG
                            ).show()
                            return@launch
                        }
                    } finally {
                        busy.value = false
                    }
                }
            }
            promoteValue = promoteAction
            composer.updateRememberedValue(promoteAction)
        }
        @Suppress("UNCHECKED_CAST")
        val onPromote = promoteValue as (Boolean) -> Unit
        sourceInformationMarkerEnd(composer)

        sourceInformationMarkerStart(composer, 1784127316, "CC(remember):Groups.kt#9igjgp")
        changed = composer.changedInstance(coroutineScope) or composer.changedInstance(ctx) or
            composer.changed(gid) or composer.changed(item)
        var transferValue = composer.rememberedValue()
        if (changed || transferValue === Composer.Empty) {
            val transferAction: (Boolean) -> Unit = { confirmed: Boolean ->
                coroutineScope.launch(ExceptionHandler.handler) {
                    // With confirmed false the coroutine ends without touching busy or calling
                    // Client.
                    if (confirmed) {
                        if (busy.value) return@launch
                        busy.value = true
                        try {
                            // item.did must be non-null here; the !! throws before any request is
                            // made, and finally still clears busy.
                            val r = Client.groupTransferOwnership(ctx, gid, item.did!!)
                            if (r.isFailure) {
                                Toast.makeText(
                                    ctx,
                                    r.exceptionOrNull()?.message ?: "Failed to transfer",
                                    Toast.LENGTH_LONG
                                ).show()
                                return@launch
                            }
                        } finally {
                            busy.value = false
                        }
                    }
                }
            }
            transferValue = transferAction
            composer.updateRememberedValue(transferAction)
        }
        @Suppress("UNCHECKED_CAST")
        val onTransfer = transferValue as (Boolean) -> Unit
        sourceInformationMarkerEnd(composer)

        // The three remembered callbacks go to MemberRow together with the group and the canManage
        // and isOwnerG flags.
        MemberRow(group, item, canManage, isOwnerG, onKick, onPromote, onTransfer, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
