// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth), which Maven Central does not
// serve. Auth is a sign-in service, so this is a plain stand-in: accounts live in memory, for this
// process only. It makes no account admin, verified-paid or special; the app reads such rights from
// its own data. One member exists only in the stand-in: followVerificationLink.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

internal class Account(val uid: String, var email: String?) {
    var password: String? = null
    var displayName: String? = null
    var emailVerified = false
    var verificationSent = false
    var googleSub: String? = null
    var googleEmail: String? = null
}

class FirebaseAuth private constructor() {
    /** Called with this FirebaseAuth when registered and after every sign-in and sign-out. */
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val accounts = LinkedHashMap<String, Account>()   // uid -> account
    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = attempt {
        val a = synchronized(this) {
            checkEmail(email)
            if (byEmail(email) != null) throw FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                "The email address is already in use by another account.")
            if (password.length < 6) throw FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                "The given password is invalid. [ Password should be at least 6 characters ]")
            newAccount(email.lowercase()).also { it.password = password }
        }
        signIn(a)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = attempt {
        signIn(synchronized(this) { passwordAccount(email, password) })
    }

    /** Google (from GoogleAuthProvider.getCredential) or email + password credentials. */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = attempt {
        val a = synchronized(this) {
            when (credential) {
                is EmailCredential -> passwordAccount(credential.email, credential.password)
                is GoogleCredential -> {
                    val id = googleIdentity(credential.idToken)
                    (googleAccount(id) ?: newAccount(id.email?.lowercase())).also { if (it.googleSub == null) link(it, id) }
                }
                else -> throw invalidCredential()
            }
        }
        signIn(a)
    }

    /** Succeeds for a known address (the mail itself goes nowhere here). */
    fun sendPasswordResetEmail(email: String): Task<Void> = attemptVoid {
        synchronized(this) { checkEmail(email); byEmail(email) ?: throw userNotFound() }
    }

    fun signOut() {
        synchronized(this) { if (currentUser == null) return; currentUser = null }
        notifyListeners()
    }

    /**
     * STAND-IN ONLY (the real SDK has no such member): what following the verification link in
     * the mailbox does. Marks the account with this address as email-verified, but only if
     * sendEmailVerification() was called for it; returns whether it did. A signed-in
     * FirebaseUser sees the change after reload(), as with the real service.
     */
    fun followVerificationLink(email: String): Boolean = synchronized(this) {
        val a = byEmail(email) ?: return false
        if (a.verificationSent) a.emailVerified = true
        a.verificationSent
    }

    // ---- FirebaseUser's calls ----

    internal fun reload(user: FirebaseUser): Task<Void> = attemptVoid {
        val a = synchronized(this) { accounts[user.uid]?.also { user.copyFrom(it) } }
        if (a == null) {
            if (currentUser === user) signOut()
            throw userNotFound()
        }
    }

    internal fun delete(user: FirebaseUser): Task<Void> = attemptVoid {
        synchronized(this) { accounts.remove(user.uid) ?: throw userNotFound() }
        if (currentUser?.uid == user.uid) signOut()
    }

    internal fun sendVerification(user: FirebaseUser): Task<Void> = attemptVoid {
        synchronized(this) { (accounts[user.uid] ?: throw userNotFound()).verificationSent = true }
    }

    internal fun reauthenticate(user: FirebaseUser, credential: AuthCredential): Task<Void> = attemptVoid {
        synchronized(this) {
            val mine = accounts[user.uid] ?: throw userNotFound()
            val other = when (credential) {
                is EmailCredential -> passwordAccount(credential.email, credential.password)
                is GoogleCredential -> googleAccount(googleIdentity(credential.idToken))
                else -> throw invalidCredential()
            }
            if (other !== mine) throw FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH",
                "The supplied credentials do not correspond to the previously signed in user.")
        }
    }

    // ---- accounts ----

    private class GoogleIdentity(val sub: String, val email: String?, val name: String?)

    /** A JWT gives sub/email/name from its payload; any other token is taken as the subject. */
    private fun googleIdentity(token: String?): GoogleIdentity {
        if (token.isNullOrBlank()) throw invalidCredential()
        val parts = token.split('.')
        if (parts.size != 3) return GoogleIdentity(token, null, null)
        val json = runCatching { JSONObject(String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8)) }
            .getOrNull() ?: throw invalidCredential()
        fun str(k: String) = if (json.isNull(k)) null else json.optString(k).takeIf { it.isNotBlank() }
        return GoogleIdentity(str("sub") ?: throw invalidCredential(), str("email"), str("name"))
    }

    /** The account of this Google identity, else the password account holding its email. */
    private fun googleAccount(id: GoogleIdentity): Account? =
        accounts.values.firstOrNull { it.googleSub == id.sub }
            ?: id.email?.let { e -> byEmail(e)?.takeIf { it.googleSub == null } }

    /**
     * Joins a Google identity to an account. Google vouches for the address, so a matching email
     * counts as verified (new Google accounts always have a verified email).
     */
    private fun link(a: Account, id: GoogleIdentity) {
        a.googleSub = id.sub
        a.googleEmail = id.email
        if (a.displayName == null) a.displayName = id.name
        if (id.email != null && id.email.equals(a.email, ignoreCase = true)) a.emailVerified = true
        if (a.email == null) a.emailVerified = true
    }

    private fun passwordAccount(email: String, password: String): Account {
        checkEmail(email)
        val a = byEmail(email) ?: throw userNotFound()
        if (a.password == null || a.password != password) throw FirebaseAuthInvalidCredentialsException(
            "ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.")
        return a
    }

    private fun newAccount(email: String?): Account {
        var uid: String
        do uid = (1..28).map { UID_CHARS[random.nextInt(UID_CHARS.length)] }.joinToString("")
        while (uid in accounts)
        return Account(uid, email).also { accounts[uid] = it }
    }

    private fun byEmail(email: String): Account? = accounts.values.firstOrNull { it.email.equals(email, ignoreCase = true) }

    private fun checkEmail(email: String) {
        if (!EMAIL.matches(email)) throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
            "The email address is badly formatted.")
    }

    private fun signIn(a: Account): AuthResult {
        val user = synchronized(this) { FirebaseUser(this, a.uid).also { it.copyFrom(a); currentUser = it } }
        notifyListeners()
        return SignedIn(user)
    }

    private fun notifyListeners() = listeners.forEach { it.onAuthStateChanged(this) }

    private fun userNotFound() = FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
        "There is no user record corresponding to this identifier. The user may have been deleted.")

    private fun invalidCredential() = FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
        "The supplied auth credential is malformed or has expired.")

    /** Runs at once; the Task is already complete (listeners and await() see the result at once). */
    private fun <T> attempt(block: () -> T): Task<T> =
        try { Tasks.forResult(block()) } catch (e: FirebaseAuthException) { Tasks.forException(e) }

    @Suppress("UNCHECKED_CAST")
    private fun attemptVoid(block: () -> Unit): Task<Void> = attempt<Void?> { block(); null } as Task<Void>

    companion object {
        private val EMAIL = Regex("[^\\s@]+@[^\\s@]+\\.[^\\s@]+")
        private const val UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        private val random = SecureRandom()
        private val instance = FirebaseAuth()

        /** The one FirebaseAuth of this process. */
        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
