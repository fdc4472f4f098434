package zone

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlin.text.isBlank
import kotlin.text.substringAfter
import kotlin.text.substringBefore

/** Exécute la destination d'un lien entrant. */
suspend fun handleDeepLink(linkCtx: Context, linkState: MutableState<String?>) {
    val link = linkState.value ?: return
    DeepLink.pending.value = null
    val type = link.substringBefore("/")
    val target = link.substringAfter("/", "") // suffixe : "<id>" ou "<id>@<uid>"
    val uid = Repo.uid ?: ""
    // Un suffixe "…@autreUid" destiné à un autre compte n'est pas ouvert.
    val targetUid = target.substringAfter("@", "")
    // For example, "post/42@abc" gives type "post", oid "42" and targetUid "abc"; a link without
    // "/" gives an empty target.
    val oid = target.substringBefore("@")
    // A blank targetUid means the link has no account suffix, so it opens for any account.
    if (targetUid.isNotBlank() && targetUid != uid) {
        return linkCtx.toastOther()
    }
    when (type) {
        "profile", "story" -> Nav.go(Route.Profile(if (oid == "me" || oid.isBlank()) uid else oid))
        "post" -> if (oid.isNotBlank()) Nav.go(Route.PostDetail(oid))
        "chat" -> if (oid.isNotBlank()) Nav.go(Route.Chat(oid))
        "group" -> if (oid.isNotBlank()) Nav.go(Route.Group(oid))
        "u" -> {
            // Résout le nom d'utilisateur ; en cas d'échec, garde la cible telle quelle
            val full = runCatching { Repo.resolveUsername(oid) }.getOrNull()
            // If the lookup fails or returns null, oid itself is used as the profile id.
            Nav.go(Route.Profile(full ?: oid))
        }
        "admin" -> if (Repo.isStaff()) Nav.go(if (oid == "verifs") Route.AdminVerifs else Route.AdminReports)
        "verify" -> Nav.go(Route.RequestVerify)
        "friends" -> Nav.go(Route.FriendRequests)
        "ratings" -> Nav.go(Route.Ratings(if (oid == "me" || oid.isBlank()) uid else oid))
        else -> Nav.tab(Route.Notifications)
    }
}
