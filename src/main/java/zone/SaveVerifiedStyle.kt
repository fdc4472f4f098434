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
    // Any exception from either save call is caught here and shown as a toast.
    runCatching {
        val param = (nameColor.value)
        val nameColor2 = (badgeColor.value)
        val badgeColor2 = (emoji.value)
        val frame2 = (accent.value)
        val accent2 = (frame.value)
        val frame3 = (shape.value)
        val shape2 = (ghost.value)
        Repo.saveStyle(param, nameColor2, badgeColor2, frame2, accent2, frame3, shape2)
        // The owner extras are saved only after saveStyle succeeds, so a failure there skips them
        // too.
        if (owner) {
            val param2 = (nameFx.value)
            val nameFx2 = (roleTag.value)
            val roleTag2 = (postGlow.value)
            (Official.setOwnerExtras(param2, nameFx2, roleTag2))
        }
    }.onSuccess {
        toast(ctx, tr("saved"))
    }.onFailure { e ->
        (toast(ctx, errMsg(e)))
    }
    // busy is cleared after both success and failure.
    busy.value = false
}
