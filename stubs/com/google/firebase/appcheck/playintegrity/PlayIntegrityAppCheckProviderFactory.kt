// Stand-in for App Check's Play Integrity provider factory
// (com.google.firebase.appcheck.playintegrity), which Maven Central does not serve. A plain
// stand-in: a factory object FirebaseAppCheck records; it asks Play Integrity nothing.
package com.google.firebase.appcheck.playintegrity

import com.google.firebase.appcheck.AppCheckProviderFactory

class PlayIntegrityAppCheckProviderFactory private constructor() : AppCheckProviderFactory {
    companion object {
        private val instance = PlayIntegrityAppCheckProviderFactory()

        @JvmStatic
        fun getInstance(): PlayIntegrityAppCheckProviderFactory = instance
    }
}
