package zone

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Persiste hide_last_seen. Se a escrita falhar, reverte o estado otimista local e mostra toast de erro.
 */
internal suspend inline fun setHideLastSeenAndReport(v: Boolean, ctx: Context, hideSeen: MutableState<Boolean>) {
    // Success leaves hideSeen untouched, as it already holds v; only a failed write flips it back.
    runCatching { Repo.setHideLastSeen(v) }
        .onFailure { err ->
            // Reverte o valor otimista quando a escrita falhou.
            hideSeen.value = !v
            ctx.toast(err.errMsg())
        }
}
