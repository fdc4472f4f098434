/*
 * Signs up with all four form fields or signs in with email and password, depending on the
 * register flag.
 */
package zone

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun authSubmit(
    gate: Boolean,
    ctx: Context,
    register: MutableState<Boolean>,
    email: MutableState<String>,
    pass: MutableState<String>,
    name: MutableState<String>,
    username: MutableState<String>,
    busy: MutableState<Boolean>
) {
    try {
        if (register.value) Repo.signUp(email.value, pass.value, name.value, username.value)
        else Repo.signIn(email.value, pass.value)
        // Goes back only when gate is false, and only after the auth call succeeds.
        if (!gate) Nav.back()
    } catch (e: Exception) {
        toast(ctx, errMsg(e))
    } finally {
        // Clears busy on success and failure alike, so the form can be used again.
        busy.value = false
    }
}
