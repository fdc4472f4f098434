/*
 * Renders a leaderboard row for the indexed leader, with the score labelled in translated help
 * points.
 */
package zone

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState

class LeaderItemContent(private val items: List<Repo.Leader>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val x = (this.items).get(i)
        // The profile is null until Repo.author returns, and loading restarts whenever x.uid
        // changes.
        LeaderRow(
            i,
            produceState<Profile?>(null, x.uid) { value = Repo.author(x.uid) }.value,
            "",
            "${x.score} " + tr("help_points"),
            { Nav.go(Route.Profile(x.uid)) })
    }
}
