package zone

import android.content.Context

/** Recarrega o user atual e mostra em toast se a conta está verificada ou não. */
internal suspend inline fun reloadUserAndReport(ctx: Context) {
    // A true result means verified; a failure without a message shows generic error text.
    runCatching { Repo.reloadUser() }
        .onSuccess { verified ->
            ctx.toast(if (verified) tr("verified_ok") else tr("not_verified"))
        }
        .onFailure { err -> ctx.toast(err.message ?: tr("error")) }
}
