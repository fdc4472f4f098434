package zone

/** 导航回调集合。 */
class ChatNav(
    val openProfile: (String) -> Unit,
    val back: () -> Unit,
    val openPost: (String) -> Unit = { Nav.go(Route.PostDetail(it)) },
)
