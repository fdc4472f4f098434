/*
 * Builds a Group from the form fields on top of the loaded group, or a default Group when none is
 * loaded. A null editId creates the group, leaves this screen and opens the new group. Otherwise
 * the handle and then the group are updated, and a saved toast is shown before going back. Any
 * exception becomes a toast, and busy is reset on every path.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal suspend fun saveGroupFromForm(
    editId: String?,
    ctx: Context,
    existing: State<Group?>,
    name: MutableState<String>,
    desc: MutableState<String>,
    avatar: MutableState<String>,
    cover: MutableState<String>,
    privacy: MutableState<String>,
    category: MutableState<String>,
    tag: MutableState<String>,
    rules: MutableState<String>,
    welcome: MutableState<String>,
    question: MutableState<String>,
    color: MutableState<String>,
    handle: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    try {
        val g0 = existing.value ?: Group()
        // Fields that depend on the choices are blanked, so a non-neighborhood group gets an empty
        // tag and a non-private group gets an empty question.
        val g = g0.copy(
            name = name.value,
            desc = desc.value,
            avatar = avatar.value,
            cover = cover.value,
            privacy = privacy.value,
            category = category.value,
            neighborhoodTag = if (category.value == "neighborhood") tag.value else "",
            rules = rules.value,
            welcome = welcome.value,
            question = if (privacy.value == "private") question.value else "",
            color = color.value,
        )
        if (editId == null) {
            val newId = Repo.createGroup(g)
            // a handle beállítása nem akadályozza meg a navigációt az új csoportra
            runCatching { Repo.setGroupHandle(newId, "", handle.value) }.onFailure { toast(ctx, errMsg(it)) }
            Nav.back()
            Nav.go(Route.Group(newId))
        } else {
            // The handle is set before the update, so if it throws, the group is not updated and
            // no saved toast appears.
            Repo.setGroupHandle(g.id, existing.value?.handle ?: "", handle.value)
            Repo.updateGroup(g)
            toast(ctx, tr("saved"))
            Nav.back()
        }
    } catch (e: Exception) { toast(ctx, errMsg(e)) } finally { busy.value = false }
}
