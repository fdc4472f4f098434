package zone

import android.content.Context

/** Reenvia o e-mail de verificação e avisa por toast quando o envio deu certo. */
internal suspend inline fun sendVerificationAndReport(ctx: Context) {
    // A failure is caught and dropped here, with no toast and no rethrow.
    runCatching { Repo.sendVerification() }
        .onSuccess { ctx.toast(tr("ve_resent")) }
}
