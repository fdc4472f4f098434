/*
 * Button-content lambdas for the email verification screen; resend is drawn at 17sp bold, above
 * the 15sp other-options label.
 */
package zone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// ═══════════════════════════════════════════════════════════
//  邮箱验证页 — 重发与其他选项按钮文字
// ═══════════════════════════════════════════════════════════

val resendEmailButtonText: @Composable RowScope.() -> Unit = {
    Text("📧  ${tr("ve_resend")}", fontSize = 17.sp, fontWeight = FontWeight.Bold)
}

/**
 * The RowScope receiver matches a Material3 Button or TextButton content parameter.
 */
val otherVerifyButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("ve_other"), fontSize = 15.sp)
}
