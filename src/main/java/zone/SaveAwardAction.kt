package zone

import android.content.Context

/** حفظ/تعديل وسام — مع معالجة الأخطاء. */
suspend fun saveAwardAction(award: Award, ctx: Context) {
    // Any failure becomes a toast, and nothing is rethrown to the caller.
    try {
        Official.saveAward(award)
    } catch (e: Throwable) {
        toast(ctx, errMsg(e))
    }
}
