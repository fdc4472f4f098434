/*
 * Icon and hint lambdas for the viewer controls, each created once as a top-level value. Every
 * icon is tinted white and takes its contentDescription from tr, so screen readers get a localized
 * label. The reply hint is white at 70% alpha. None takes a RowScope receiver, so they fit plain
 * slots such as an IconButton's content or a text field's placeholder.
 */
package zone

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// 关闭按钮（内部图标）
val closeIcon: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Close,
        contentDescription = tr("close"),
        tint = Color.White
    )
}

// 保存到相册
val saveToGalleryIcon: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Download,
        contentDescription = tr("save_to_gallery"),
        tint = Color.White
    )
}

// 删除按钮
val viewerDeleteIcon: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Delete,
        contentDescription = tr("delete"),
        tint = Color.White
    )
}

// 关闭按钮
val closeIconAlt: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Close,
        contentDescription = tr("close"),
        tint = Color.White
    )
}

// 回复输入框提示
val storyReplyHint: @Composable () -> Unit = {
    Text(tr("story_reply_hint"), color = Color.White.copy(alpha = 0.7f))
}

/**
 * The AutoMirrored icon flips horizontally in right-to-left layouts.
 */
val viewerSendIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = tr("send"), tint = Color.White)
}
