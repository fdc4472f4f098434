package zone

// Reacting again with the emoji already chosen clears the reaction
suspend fun reactToMessageSafely(message: Message, threadId: String, emoji: String) = runCatching { Repo.reactToMessage(threadId, message.id, if (message.reactions[Repo.uid] == emoji) null else emoji) }
