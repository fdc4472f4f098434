/*
 * Writes a group's editable fields onto its existing Firestore document, cleaning up the text
 * fields first, and suspends until the update completes.
 */
package zone

import kotlinx.coroutines.tasks.await

suspend fun updateGroupDocument(group: Group): Void? {
    // Trimming happens before each cap, so the limits count only kept text, and a tag like "
    // #park" is stored as "PARK".
    return Repo.db.collection("groups").document(group.id).update(
        mapOf(
            "name" to group.name.trim(),
            "desc" to group.desc.trim(),
            "avatar" to group.avatar,
            "cover" to group.cover,
            "privacy" to group.privacy,
            "category" to group.category,
            "neighborhoodTag" to group.neighborhoodTag.trim().uppercase().removePrefix("#"),
            "rules" to group.rules.trim().take(1500),
            "color" to group.color,
            "question" to group.question.trim().take(200),
            "welcome" to group.welcome.trim().take(500)
        )
    ).await()
}
