/*
 * Grants or revokes an award for a profile and toasts a localized result.
 */
package zone

import android.content.Context

/** دق/إنشال وسام لمستخدم. */
suspend fun setAwardAction(profile: Profile, award: Award, give: Boolean, ctx: Context) {
    val result = runCatching { Official.setAward(profile.uid, award.id, give) }
    if (result.isSuccess) {
        toast(ctx, if (give) t2("انمنح لـ ${profile.display()} ✅", "Given to ${profile.display()} ✅")
        else t2("انشال من ${profile.display()}", "Removed from ${profile.display()}"))
    }
    // On failure, the caught exception's message is toasted instead of the confirmation.
    result.exceptionOrNull()?.let { toast(ctx, errMsg(it)) }
}
