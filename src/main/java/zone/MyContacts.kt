package zone

// Friends pinned to the top.
fun sortedMyContacts(profiles: Iterable<Profile>): List<Profile> {
    // Stable sort: friends first, and each group keeps its input order.
    return profiles.sortedByDescending { it.uid in Repo.friendSet.value }
}
