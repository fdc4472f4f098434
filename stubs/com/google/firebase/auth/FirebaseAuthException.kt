// Stand-in for Firebase Auth's exceptions (com.google.firebase.auth), which Maven Central does not
// serve. A stand-in: FirebaseAuth (in-memory accounts, this process) raises these with the usual
// error codes.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

/** An Auth failure; [errorCode] is the Firebase-style code, e.g. ERROR_WRONG_PASSWORD. */
open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

/** ERROR_INVALID_EMAIL (malformed address), ERROR_WRONG_PASSWORD, ERROR_INVALID_CREDENTIAL. */
open class FirebaseAuthInvalidCredentialsException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)

/** ERROR_USER_NOT_FOUND (no such account, or it was deleted), ERROR_USER_MISMATCH. */
class FirebaseAuthInvalidUserException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)

/** ERROR_EMAIL_ALREADY_IN_USE. */
class FirebaseAuthUserCollisionException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)

/** ERROR_WEAK_PASSWORD (fewer than 6 characters). */
class FirebaseAuthWeakPasswordException(errorCode: String, message: String) :
    FirebaseAuthInvalidCredentialsException(errorCode, message)
