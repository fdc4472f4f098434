package zone

suspend fun blockAndGoBack(chatNav: ChatNav, otherUid: String, threadId: String) { runCatching { Repo.toggleBlock(otherUid); Repo.declineThread(threadId) }; chatNav.back() }
