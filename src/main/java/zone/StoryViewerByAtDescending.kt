/*
 * Orders Repo.StoryViewer entries by descending at, by swapping the compareValues arguments.
 */
package zone

internal class StoryViewerByAtDescending : Comparator<Repo.StoryViewer> {
    override fun compare(a: Repo.StoryViewer, b: Repo.StoryViewer): Int = compareValues(b.at, a.at)
}
