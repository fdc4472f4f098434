// Stand-in for Firebase Auth's FirebaseUser and UserInfo (com.google.firebase.auth), which Maven
// Central does not serve. A stand-in: a view of one in-memory account of FirebaseAuth (this process).
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

/** One sign-in identity of a user: "password" (email + password) or "google.com". */
interface UserInfo {
    val providerId: String
    val uid: String
    val email: String?
    val displayName: String?
}

internal class ProviderInfo(
    override val providerId: String,
    override val uid: String,
    override val email: String?,
    override val displayName: String?,
) : UserInfo

/**
 * The signed-in user. Its fields are a copy of the account taken at sign-in and refreshed by
 * [reload], as with the real service: following the verification link leaves [isEmailVerified]
 * false here until reload().
 */
class FirebaseUser internal constructor(private val auth: FirebaseAuth, override val uid: String) : UserInfo {
    override val providerId: String get() = "firebase"
    override var email: String? = null
        private set
    override var displayName: String? = null
        private set
    var isEmailVerified: Boolean = false
        private set
    /** One entry per linked sign-in method; a Google user has one with providerId "google.com". */
    var providerData: List<UserInfo> = emptyList()
        private set

    internal fun copyFrom(a: Account) {
        email = a.email
        displayName = a.displayName
        isEmailVerified = a.emailVerified
        providerData = listOfNotNull(
            a.password?.let { ProviderInfo(EmailAuthProvider.PROVIDER_ID, a.email ?: uid, a.email, a.displayName) },
            a.googleSub?.let { ProviderInfo(GoogleAuthProvider.PROVIDER_ID, it, a.googleEmail ?: a.email, a.displayName) },
        )
    }

    /** Re-reads the account (e.g. the email verification flag); fails if it no longer exists. */
    fun reload(): Task<Void> = auth.reload(this)

    /** Deletes the account; if it is the signed-in one, signs out. */
    fun delete(): Task<Void> = auth.delete(this)

    /** Records that a verification link was mailed (see FirebaseAuth.followVerificationLink). */
    fun sendEmailVerification(): Task<Void> = auth.sendVerification(this)

    /** Confirms the credential (password or Google) belongs to this user. */
    fun reauthenticate(credential: AuthCredential): Task<Void> = auth.reauthenticate(this, credential)
}
