/*
 * Click handler that sets the preview state to the request's proof.
 */
package zone

import androidx.compose.runtime.MutableState

internal class VerifPreviewClick(private val req: VerifReq, private val preview: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        preview.value = req.proof
    }
}
