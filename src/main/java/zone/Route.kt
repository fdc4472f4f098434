/*
 * Gives each screen one key in a sealed hierarchy, so a when over Route can be checked for
 * exhaustiveness. Screens without arguments are data objects, each a singleton. Screens with
 * arguments are data classes, so two routes with equal arguments compare equal and hash alike.
 */
package zone

/**
 * Defines all navigation destinations within the application.
 */
sealed interface Route {
    data object Auth : Route

    data object Messages : Route

    data object Groups : Route

    data object Awards : Route

    data object Settings : Route

    data class Chat(val otherUid: String) : Route

    data object NewMessage : Route

    /**
     * Because editId is nullable, one route type serves both a null and a non-null id;
     * CreateGroup(null) always equals another CreateGroup(null).
     */
    data class CreateGroup(val editId: String?) : Route

    data class Group(val id: String) : Route

    data object Account : Route

    data object VerifiedStyle : Route

    data object EditProfile : Route

    data object Blocked : Route

    data object SettingsAccount : Route

    data object SettingsLook : Route

    data object SettingsPrivacy : Route

    data object Privacy : Route

    data object Explore : Route

    data object Feed : Route

    data class PostDetail(val id: String) : Route

    data class Hashtag(val tag: String) : Route

    data class Topic(val id: String) : Route

    /**
     * groupId defaults to an empty string, so CreatePost(null) and CreatePost(null, "") are equal
     * routes.
     */
    data class CreatePost(val editId: String?, val groupId: String = "") : Route

    data object CreateStory : Route

    data class CreateStickerPack(val editId: String?) : Route

    data object Studio : Route

    data object OfficialStats : Route

    /**
     * kind is a plain String, so any value compiles and callers must agree on which values are
     * meaningful.
     */
    data class People(val uid: String, val kind: String) : Route

    data class Ratings(val uid: String) : Route

    data object ModLog : Route

    data object Leaderboard : Route

    data object Staff : Route

    data object FriendRequests : Route

    data object StickerStore : Route

    data object NotifSettings : Route

    data object Notifications : Route

    data object Search : Route

    data object Saved : Route

    data class Profile(val uid: String) : Route

    data object Admin : Route

    data object AdminStats : Route

    data object AdminVerifs : Route

    data object AdminSettings : Route

    data object AdminTopics : Route

    data object AdminReports : Route

    data object AdminMembers : Route

    data object RequestVerify : Route

    data object RequestsBoard : Route
}
