package zone

// Abmelden: erst Push abmelden, DANN die UI-Reste des Kontos räumen, DANN erst ausloggen.
// Fehler der ersten beiden Schritte werden ignoriert, damit das Ausloggen immer stattfindet.
suspend fun signOut() { runCatching { Push.unregister() }; runCatching { Push.clearAccountUi() }; Repo.auth.signOut() }
