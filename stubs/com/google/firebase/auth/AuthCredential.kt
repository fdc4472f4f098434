// Stand-in for Firebase Auth's credentials and sign-in result (AuthCredential, GoogleAuthProvider,
// EmailAuthProvider, AuthResult in com.google.firebase.auth), which Maven Central does not serve.
// A stand-in: FirebaseAuth (in-memory accounts, this process) reads them.
package com.google.firebase.auth

/** What signInWithCredential / FirebaseUser.reauthenticate take. */
abstract class AuthCredential internal constructor(internal val provider: String)

internal class GoogleCredential(val idToken: String?, val accessToken: String?) :
    AuthCredential(GoogleAuthProvider.PROVIDER_ID)

internal class EmailCredential(val email: String, val password: String) :
    AuthCredential(EmailAuthProvider.PROVIDER_ID)

/** Google identities: the ID token comes from Credential Manager (GoogleIdTokenCredential). */
object GoogleAuthProvider {
    const val PROVIDER_ID = "google.com"

    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
        GoogleCredential(idToken, accessToken)
}

/** Email + password accounts; the credential is for FirebaseUser.reauthenticate. */
object EmailAuthProvider {
    const val PROVIDER_ID = "password"

    @JvmStatic
    fun getCredential(email: String, password: String): AuthCredential = EmailCredential(email, password)
}

/** The outcome of a sign-up or sign-in: the signed-in user. */
interface AuthResult {
    val user: FirebaseUser?
}

internal class SignedIn(override val user: FirebaseUser?) : AuthResult
