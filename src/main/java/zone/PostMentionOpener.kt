/*
 * Passes the annotation's string item to openMention, together with a callback that toasts the
 * translated u_not_found text.
 */
package zone

import android.content.Context
import androidx.compose.ui.text.AnnotatedString

internal suspend fun openPostMention(mention: AnnotatedString.Range<String>, ctx: Context) {
    openMention(mention.item) { toast(ctx, tr("u_not_found")) }
}
