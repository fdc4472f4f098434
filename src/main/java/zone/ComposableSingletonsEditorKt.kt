package zone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * ✍️ 文本编辑工具层 · 可组合项单例缓存（ComposableSingletons）
 * ============================================================================
 * 【一句话职责】
 *   为 Editor.kt 中不捕获外部状态的可组合 lambda 各保留一份共享实例，
 *   避免每次重组都新建闭包。
 * ============================================================================
 */
object ComposableSingletonsEditorKt {

    /** 🔹 关闭图标（Close，白色） */
    val cancelEditIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            contentDescription = null,
            tint = Color.White
        )
    }

    /** 🔹 按钮文本：ed_done（粗体） */
    val doneButtonContent: @Composable RowScope.() -> Unit = {
        Text(tr("ed_done"), fontWeight = FontWeight.Bold)
    }

    /** 🔹 按钮文本：ed_reset */
    val resetButtonContent: @Composable RowScope.() -> Unit = {
        Text(tr("ed_reset"))
    }

    /** 🔹 删除按钮（图标 + 文字，同色 #FFFF6B6B） */
    val deleteButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Delete, null, tint = Color(0xFFFF6B6B))
        Text(tr("ed_delete"), color = Color(0xFFFF6B6B))
    }

    /** 🔹 添加文本按钮（加号图标 + 使用小段横向间距） */
    val addTextButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Add, null)
        Spacer(modifier = Modifier.width(6.dp))
        Text(tr("ed_add_text"))
    }

    /** 🔹 删除按钮纯文本变体（无 Icon） */
    val deleteTextOnlyButtonContent: @Composable RowScope.() -> Unit = {
        Text(tr("ed_delete"), color = Color(0xFFFF6B6B))
    }

    /** 🔹 添加文本（无 Row / 无 Icon，仅文字） */
    val addTextPlaceholder: @Composable () -> Unit = {
        Text(tr("ed_add_text"))
    }

    /** 🔹 "完成" 按钮文本（复用 ed_done） */
    val dialogDoneButtonContent: @Composable RowScope.() -> Unit = {
        Text(tr("ed_done"))
    }

    /** 🔹 取消按钮文本（复用 cancel） */
    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(tr("cancel"))
    }
}
