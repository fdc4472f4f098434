// Stand-in for the Firestore SDK (not served by Maven Central): the snapshot listener callback
// and the handle that detaches it.
package com.google.firebase.firestore

/** Receives a snapshot, or an error (this in-memory database never sends one). */
fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

interface ListenerRegistration {
    /** Stops further calls to the listener. */
    fun remove()
}
