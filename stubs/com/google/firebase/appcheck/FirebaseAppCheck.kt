// Stand-in for Firebase App Check (com.google.firebase.appcheck), which Maven Central does not
// serve. A plain stand-in: it records the installed provider factory and attests nothing.
package com.google.firebase.appcheck

/** Makes the App Check provider; here only a type the app hands to FirebaseAppCheck. */
interface AppCheckProviderFactory

class FirebaseAppCheck private constructor() {
    @Volatile
    private var factory: AppCheckProviderFactory? = null

    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {
        this.factory = factory
    }

    companion object {
        private val instance = FirebaseAppCheck()

        @JvmStatic
        fun getInstance(): FirebaseAppCheck = instance
    }
}
