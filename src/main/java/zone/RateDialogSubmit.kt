/*
 * Submits a star rating and comment for a profile, reports success, ineligibility or other errors
 * by toast, and always clears the busy flag.
 */
package zone

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal suspend fun sendRatingFromDialog(
    profile: Profile,
    ctx: Context,
    onDismiss: () -> Unit,
    stars: MutableIntState,
    comment: MutableState<String>,
    cfg: State<AppConfig>,
    busy: MutableState<Boolean>,
) {
    try {
        Repo.submitRating(profile.uid, stars.intValue, comment.value)
        toast(ctx, tr("rating_saved"))
        // The dialog closes only after a successful save and stays open on any failure.
        onDismiss()
    } catch (eligible: Repo.NotEligible) {
        toast(ctx, rateBlockerText(eligible.why, cfg.value))
    } catch (e1: Exception) {
        toast(ctx, errMsg(e1))
    } finally {
        busy.value = false
    }
}
