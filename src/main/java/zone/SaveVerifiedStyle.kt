/*
 * Saves the badge style from the editor's state holders and adds owner extras only when owner is
 * true. It then shows a toast for the outcome and clears the busy flag.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState

/** حفظ ستايل الشارة (+ عناصر المالك عند الحاجة) */
internal suspend fun saveVerifiedStyle(
    owner: Boolean,
    nameColor: MutableState<String>,
    badgeColor: MutableState<String>,
    emoji: MutableState<String>,
    accent: MutableState<String>,
    frame: MutableState<String>,
    shape: MutableState<String>,
    ghost: MutableState<Boolean>,
    nameFx: MutableState<String>,
    roleTag: MutableState<String>,
    postGlow: MutableState<Boolean>,
    ctx: Context,
    busy: MutableState<Boolean>,
) {
    // Exceptions from either save call are caught here, so the busy flag is reset after both
    // success and failure.
    runCatching {
        Repo.saveStyle(nameColor.value, badgeColor.value, emoji.value, accent.value, frame.value, shape.value, ghost.value)
        if (owner) Official.setOwnerExtras(nameFx.value, roleTag.value, postGlow.value)
    }.onSuccess {
        toast(ctx, tr("saved"))
    }.onFailure { e ->
        toast(ctx, errMsg(e))
    }
    busy.value = false
}
