/*
 * Renders a profile row labelled with the average rating and the rating count.
 */
package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.util.Locale

class ProfileItemContent(private val items: List<Profile>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val p = (this.items).get(i)
        // Locale.US keeps the decimal point as a dot, so an average of 4.26 shows as 4.3.
        LeaderRow(
            i,
            p,
            "",
            String.format(Locale.US, "\u2b50 %.1f \u00b7 %d", p.avgRating(), p.ratingCount),
            { Nav.go(Route.Profile(p.uid)) })
    }
}
