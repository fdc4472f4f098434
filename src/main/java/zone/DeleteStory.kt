package zone

/**
 * Delete failures are swallowed; removing another user's story is still logged.
 */
suspend fun deleteStory(group: StoryGroup, story: Story) { runCatching { Repo.deleteStory(story.id) }; if (group.uid != Repo.uid) Repo.modLog("delete_story", group.uid) }
