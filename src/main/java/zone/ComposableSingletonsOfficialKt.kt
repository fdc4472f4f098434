package zone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Composable lambdas used by the official account screens, each held as a single shared instance.
object ComposableSingletonsOfficialKt {
    /**
     * Each label is held in a val, so every use gets the same lambda instance across
     * recompositions. The RowScope receivers match Material3 button content slots; changing a
     * receiver to () -> Unit stops it fitting those slots.
     */
    internal val okLabel: @Composable RowScope.() -> Unit = { Text(tr("ok")) }
    /**
     * Every t2 call here passes the Arabic text first and the English text second; keep that order
     * when adding strings.
     */
    internal val awardFromHassaLabel: @Composable () -> Unit = { Text(t2("وسام من إدارة Nivora", "An award from the Nivora team")) }
    internal val officialAccountCard: @Composable ColumnScope.() -> Unit = {
        Box(
            Modifier.fillMaxWidth().background(animatedBrush(OWNER_NAME[1], 600f)).padding(16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OfficialSeal(30.dp)
                Spacer(Modifier.width(12.dp))
                // The weight takes all width left after the seal and chevron, keeping the chevron
                // at the row's end however long the text gets.
                Column(Modifier.weight(1f)) {
                    Text(
                        t2("استوديو الحساب الرسمي", "Official account studio"),
                        color = Color(0xFF3A2500), fontSize = 17.sp, fontWeight = FontWeight.ExtraBold
                    )
                    Text(
                        t2("بانر، تثبيت، مواسم، جدولة، أوسمة، مشرفين…", "Banner, pin, seasons, scheduling, awards, staff…"),
                        color = Color(0xFF5A4000), fontSize = 12.sp
                    )
                }
                // A null description leaves the chevron unannounced by screen readers; the texts
                // beside it carry the meaning.
                Icon(Icons.Filled.ChevronRight, null, tint = Color(0xFF3A2500))
            }
        }
    }
    internal val customizeLabel: @Composable RowScope.() -> Unit = { Text(t2("✨ تخصيص شكل حسابك (الاسم، الشارة، الإطار، العلامة)", "✨ Customize your look (name, badge, frame, tag)")) }
    internal val bannerTextLabel: @Composable () -> Unit = { Text(t2("نص البانر", "Banner text")) }
    internal val publishLabel: @Composable RowScope.() -> Unit = { Text(t2("نشر البانر", "Publish")) }
    internal val stopLabel: @Composable RowScope.() -> Unit = { Text(t2("إيقاف", "Stop")) }
    internal val viewPostLabel: @Composable RowScope.() -> Unit = { Text(tr("view_post")) }
    /**
     * The error colour marks this as a removing action, as with the remove and delete labels.
     */
    internal val unpinLabel: @Composable RowScope.() -> Unit = { Text(t2("إلغاء التثبيت", "Unpin"), color = MaterialTheme.colorScheme.error) }
    internal val noneLabel: @Composable () -> Unit = { Text(t2("بدون", "None")) }
    internal val postTextLabel: @Composable () -> Unit = { Text(t2("نص المنشور", "Post text")) }
    internal val scheduleLabel: @Composable RowScope.() -> Unit = { Text(t2("جدولة", "Schedule")) }
    /**
     * Unlike the search and edit icons, this one has a description, because it stands alone as an
     * action without a text label.
     */
    internal val deleteIcon: @Composable () -> Unit = { Icon(Icons.Filled.Delete, tr("delete")) }
    /**
     * This renders the same as cancelLabel2 to cancelLabel4, but each is a separate instance.
     */
    internal val cancelLabel1: @Composable RowScope.() -> Unit = { Text(tr("cancel")) }
    /**
     * This is an empty body for a slot that must be filled but should show nothing.
     */
    internal val `emptyContent-1-1`: @Composable () -> Unit = {}
    /**
     * The pin emoji sits outside t2, so both languages share it.
     */
    internal val pinToTopLabel: @Composable () -> Unit = { Text("📌 " + t2("تثبيت بأعلى الرئيسية للكل", "Pin to top for everyone")) }
    internal val addModeratorIcon: @Composable () -> Unit = { Icon(Icons.Filled.PersonAdd, t2("إضافة مشرف", "Add")) }
    internal val addModeratorLabel: @Composable RowScope.() -> Unit = { Text(t2("إضافة مشرف", "Add moderator")) }
    internal val saveLabel: @Composable RowScope.() -> Unit = { Text(tr("save")) }
    internal val removeLabel: @Composable RowScope.() -> Unit = { Text(t2("إزالة من الطاقم", "Remove"), color = MaterialTheme.colorScheme.error) }
    internal val cancelLabel2: @Composable RowScope.() -> Unit = { Text(tr("cancel")) }
    internal val `emptyContent-2-2`: @Composable () -> Unit = {}
    internal val cancelLabel3: @Composable RowScope.() -> Unit = { Text(tr("cancel")) }
    internal val nameOrUsernameLabel: @Composable () -> Unit = { Text(t2("الاسم أو @اليوزر", "Name or @username")) }
    internal val searchIcon: @Composable () -> Unit = { Icon(Icons.Filled.Search, null) }
    internal val allLabel: @Composable () -> Unit = { Text(t2("الكل", "All")) }
    internal val titleLabel: @Composable () -> Unit = { Text(t2("اسم الوسام", "Title")) }
    internal val saveLabel2: @Composable RowScope.() -> Unit = { Text(tr("save")) }
    internal val deleteLabel: @Composable RowScope.() -> Unit = { Text(tr("delete"), color = MaterialTheme.colorScheme.error) }
    internal val cancelLabel4: @Composable RowScope.() -> Unit = { Text(tr("cancel")) }
    internal val newIcon: @Composable () -> Unit = { Icon(Icons.Filled.Add, t2("وسام جديد", "New")) }
    internal val newAwardLabel: @Composable RowScope.() -> Unit = { Text(t2("وسام جديد", "New award")) }
    internal val giveLabel: @Composable RowScope.() -> Unit = { Text(t2("منح", "Give")) }
    internal val editIcon: @Composable () -> Unit = { Icon(Icons.Filled.Edit, null) }
    internal val openSettingsLabel: @Composable RowScope.() -> Unit = { Text(t2("فتح الإعدادات", "Open settings")) }
    internal val laterLabel: @Composable RowScope.() -> Unit = { Text(t2("بعدين", "Later")) }
    internal val chatEmojiText: @Composable () -> Unit = { Text("💬", fontSize = 30.sp) }
    internal val oneStepText: @Composable () -> Unit = {
        Text(
            t2("خطوة وحدة حتى تشتغل فقاعات المحادثة", "One step so chat bubbles work")
        )
    }
    /**
     * The \n\n starts a new paragraph, and each \n• line is one setting to enable.
     */
    internal val xiaomiText: @Composable () -> Unit = {
        Text(
            t2(
                "جهازك شاومي، والنظام يمنع فتح المحادثة من الفقاعة إذا التطبيق بالخلفية (تطلع شاشة سوده).\n\nاضغط «فتح الإعدادات» وبـ «أذونات أخرى» فعّل:\n• عرض النوافذ المنبثقة أثناء التشغيل في الخلفية\n• عرض النوافذ المنبثقة",
                "Your phone is Xiaomi, which blocks opening a chat from a bubble while the app is in the background (black screen).\n\nTap \"Open settings\" and under \"Other permissions\" allow:\n• Display pop-up windows while running in the background\n• Display pop-up windows"
            )
        )
    }
}
