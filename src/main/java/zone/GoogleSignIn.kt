/*
 * Asks Credential Manager for a Google sign-in credential and returns its id token. The web client
 * id is found at runtime by resource name. Before the request is sent, the context is unwrapped.
 */
package zone

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

object GoogleSignIn {
    class NotReady : Exception()

    /** Дергает Credential Manager/Google. Отдаёт Google id-token, или null при отмене или чужом типе учётных данных. */
    suspend fun idToken(ctx: Context): String? {
        /**
         * getIdentifier returns 0 when no such string resource exists, so a missing client id
         * raises NotReady before getString can fail.
         */
        val clientId = ctx.resources
            .getIdentifier("default_web_client_id", "string", ctx.packageName)
            .takeIf { it != 0 }?.let { ctx.getString(it) } ?: throw NotReady()

        val option = GetSignInWithGoogleOption.Builder(clientId).build()
        val request = GetCredentialRequest.Builder().addCredentialOption(option).build()

        // Разворачиваем обёртки до Activity или до самого внутреннего контекста
        var activity: Context = ctx
        while (activity !is Activity && activity is ContextWrapper) {
            activity = activity.baseContext
        }

        return try {
            // The manager is built from the original context, while the unwrapped context is the
            // one handed to getCredential.
            val result = CredentialManager.create(ctx).getCredential(activity, request)
            val cred = result.credential
            if (cred is CustomCredential &&
                cred.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                GoogleIdTokenCredential.createFrom(cred.data).idToken
            } else null
        } catch (_: GetCredentialCancellationException) {
            null
        }
    }
}
