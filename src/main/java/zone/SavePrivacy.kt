package zone

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun savePrivacy(fv: MutableState<String>, flv: MutableState<String>, fgv: MutableState<String>, hide: MutableState<Boolean>, priv: MutableState<Boolean>, ctx: Context, busy: MutableState<Boolean>) {
    runCatching { Repo.savePrivacy(fv.value, flv.value, fgv.value, hide.value, priv.value) }
        .onSuccess { toast(ctx, tr("saved")); Nav.back() }
        .onFailure { toast(ctx, it.errMsg()) }
    // Cleared after either outcome, because runCatching routes any exception from Repo to
    // onFailure.
    busy.value = false
}
