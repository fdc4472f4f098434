package zone

/**
 * Delete failures are swallowed; removing another user's story is logged only when the delete succeeds.
 */
suspend fun deleteStory(group: StoryGroup, story: Story) { runCatching { Repo.deleteStory(story.id) }.onSuccess { if (group.uid != Repo.uid) Repo.modLog("delete_story", group.uid) } }
