package zone

import androidx.compose.runtime.MutableState

/** دق وسام لمستخدم. */
fun setGrantingAward(award: Award, granting: MutableState<Award?>) =
    { granting.value = award }
