/*
 * Checks and saves the profile edit form, then shows a toast and goes back on success, or toasts
 * the error; busy is cleared in every case.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun editProfileSave(
    p: Profile?,
    ctx: Context,
    name: MutableState<String>,
    handle: MutableState<String>,
    bio: MutableState<String>,
    farm: MutableState<String>,
    city: MutableState<String>,
    avatar: MutableState<String>,
    level: MutableState<String>,
    dmPrivacy: MutableState<String>,
    playerTag: MutableState<String>,
    gender: MutableState<String>,
    cover: MutableState<String>,
    busy: MutableState<Boolean>,
) {
                try {
                    // The text fields are checked together as one space-joined string, so an
                    // exception here skips every save below.
                    Repo.checkClean(listOf(name.value, handle.value, bio.value, farm.value, city.value).joinToString(" "))
                    // A level that is not a number, such as "abc", is saved as 0.
                    Repo.saveMyProfile(
                        name.value,
                        handle.value,
                        avatar.value,
                        bio.value,
                        farm.value,
                        city.value,
                        level.value.toIntOrNull() ?: 0,
                        dmPrivacy.value,
                        playerTag.value,
                        gender.value,
                    )
                    // The cover is written only for a verified or owner-role profile whose cover
                    // differs from the stored one.
                    if (p != null && (p.verifiedNow() || p.isOwnerRole()) && cover.value != p.cover) {
                        Repo.setCover(cover.value)
                    }
                    // Only on actual change vs. what's already stored.
                    if (avatar.value.isNotBlank() && avatar.value != (p?.avatar ?: "")) {
                        // With no loaded profile, any non-blank avatar counts as a change against
                        // an empty string.
                        Repo.postProfileChange("avatar", avatar.value)
                    }
                    // Uses the same role and change check as setCover, but also needs a non-blank
                    // cover.
                    if (p != null && (p.verifiedNow() || p.isOwnerRole()) && cover.value.isNotBlank() && cover.value != p.cover) {
                        Repo.postProfileChange("cover", cover.value)
                    }
                    toast(ctx, tr("saved"))
                    Nav.back()
                } catch (e: Exception) { toast(ctx, errMsg(e)) } finally { busy.value = false }
}
