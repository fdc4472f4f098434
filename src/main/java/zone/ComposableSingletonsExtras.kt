/*
 * Supplies ready-made composable content for slots: text labels taken from tr, Material icons, and
 * rows that combine an icon, a 4 dp gap and a label. Each value is a keyed lambda instance built
 * once, when the object is first accessed, so every caller receives the same instance. On each
 * call, the lambda first asks the composer whether to run, based on its change bits. If it runs,
 * it optionally opens a trace section, emits its Text, Icon or Spacer calls in a fixed order, and
 * closes the section; otherwise it skips to the end of its group. The Function3 values take a
 * RowScope receiver that none of them reads, and none holds mutable state.
 */
package zone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

// Shared composable lambdas (button labels, icons, field labels) used by Extras.kt.
object `ComposableSingletons$ExtrasKt` {

    /**
     * Row-scoped content that shows the result of tr("close"). The key 1330500298 identifies this
     * instance's group in the composition. The false argument is the tracked flag, which fits a
     * body that captures no outside values. Because this is an object field, the same instance is
     * returned on every access, so a caller that compares slot content by reference sees no change
     * between recompositions.
     */
    internal val `lambda$1330500298`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1330500298,
        false,
        { textButton: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C93@4167L17:Extras.kt#289f0")
            // Mask 17 keeps bit 0 (the force bit) and bit 4 of changed. The first argument is
            // false only when the masked value is exactly 16. Example: changed = 16 gives 16, so
            // the first argument is false; 17 or 0 gives a value other than 16, so it is true. The
            // second argument forwards the force bit, and shouldExecute returns the final
            // decision.
            if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
                // Tracing is tested here and again before the end event. Start and end sit in the
                // same branch, so while tracing stays on, each start has a matching end.
                if (isTraceInProgress()) {
                    // Opens a trace section under this lambda's key, passing the change bits and
                    // -1 in the second change-word slot. The label string names the lambda for
                    // trace viewers and contains the key with its minus sign when negative.
                    traceEventStart(
                        1330500298,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$1330500298.<anonymous> (Extras.kt:93)"
                    )
                }
                // default = 262142 equals 2^18 − 2, which sets bits 1 to 17 and clears bit 0. So
                // only text is taken as passed, and modifier, color, fonts, overflow, maxLines and
                // every later parameter fall back to Text's own defaults; the values written here
                // do not change the output. changed = 0 marks every argument as uncertain, since
                // tr's result is not known ahead of time.
                Text(
                    text = tr("close"),
                    modifier = null,
                    color = Color.Unspecified,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
                // Closes the section opened by traceEventStart. It fires only if tracing is active
                // at this point, mirroring the guard at the start.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Reached when shouldExecute returns false. The composer moves past this group and
                // keeps what it emitted last time, and tr is not called on this path.
                composer.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Receiverless content that shows tr("reactions"). Its only inputs are the composer and the
     * change bits.
     */
    internal val `lambda$1326584721`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1326584721,
        false,
        { composer: Composer, changed: Int ->
            sourceInformation(composer, "C94@4208L21:Extras.kt#289f0")
            // With no receiver, the mask is 3, covering bits 0 and 1. Only a masked value of
            // exactly 2 (bit 1 set, force bit clear) gives a false first argument. Example:
            // changed = 2 may skip, while 0, 1 or 3 all run the body.
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1326584721,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$1326584721.<anonymous> (Extras.kt:94)"
                    )
                }
                // Uses the same default mask as the close label, so the text returned by
                // tr("reactions") is the only argument that affects the output. tr runs on every
                // execution of the body; its result is not held by this instance.
                Text(
                    text = tr("reactions"),
                    modifier = null,
                    color = Color.Unspecified,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Skips this group and keeps the previously emitted reactions label.
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Icon content that draws the Close vector and passes tr("delete") as its content description.
     * Accessibility services can therefore announce a label, while on screen only the glyph
     * appears.
     */
    internal val `lambda$_2057369605`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -2057369605,
        false,
        { composer: Composer, changed: Int ->
            sourceInformation(composer, "C186@9487L38:Extras.kt#289f0")
            // Same receiverless skip rule as the reactions label: only a masked value of 2 lets
            // the composer skip.
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -2057369605,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$-2057369605.<anonymous> (Extras.kt:186)"
                    )
                }
                // default = 12 sets bits 2 and 3, so modifier and tint use Icon's defaults, while
                // imageVector (bit 0) and contentDescription (bit 1) are taken as passed. changed
                // is 0 here because the description comes from tr. Icons below that pass a null
                // description mark it static with 48 instead.
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = tr("delete"),
                    modifier = null,
                    tint = Color.Unspecified,
                    composer = composer,
                    changed = 0,
                    default = 12,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Keeps the earlier Close icon when the composer skips.
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Icon content that draws RemoveCircleOutline with no content description, so the icon carries
     * no spoken label of its own.
     */
    internal val `lambda$_1770177476`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1770177476,
        false,
        { composer: Composer, changed: Int ->
            sourceInformation(composer, "C196@10127L44:Extras.kt#289f0")
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1770177476,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$-1770177476.<anonymous> (Extras.kt:196)"
                    )
                }
                // changed = 48 is 0b110000. Bits 4 to 6 hold the second argument's state, and 48
                // >> 4 = 3 marks the null contentDescription as static, so Icon need not compare
                // it. imageVector's bits 1 to 3 stay 0, meaning uncertain. default = 12 again
                // leaves modifier and tint to Icon's defaults.
                Icon(
                    imageVector = Icons.Filled.RemoveCircleOutline,
                    contentDescription = null,
                    modifier = null,
                    tint = Color.Unspecified,
                    composer = composer,
                    changed = 48,
                    default = 12,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // The skip path keeps the RemoveCircleOutline icon from the previous pass.
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Row-scoped content that emits an Add icon, a 4 dp spacer and tr("add_option") in that order.
     * The RowScope receiver is unused, so the horizontal placement comes from the row the caller
     * provides around this content.
     */
    internal val `lambda$_963316911`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -963316911,
        false,
        { textButton: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C201@10327L28,201@10357L28,201@10387L22:Extras.kt#289f0")
            // Uses the row-scoped rule with mask 17, as in the first close label.
            if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -963316911,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$-963316911.<anonymous> (Extras.kt:201)"
                    )
                }
                // Same flags as the RemoveCircleOutline icon: the null description is marked
                // static, and modifier and tint take Icon's defaults, so the icon draws at its
                // default size.
                Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = null,
                    modifier = null,
                    tint = Color.Unspecified,
                    composer = composer,
                    changed = 48,
                    default = 12,
                )
                // changed = 6 is 0b110; bits 1 to 3 hold 3, marking the constant width modifier as
                // static. This spacer is the only gap between the icon and the text that follows.
                Spacer(modifier = Modifier.width(Dp(4.0F)), composer = composer, changed = 6)
                // The Text comes last so that it sits to the right of the icon and gap. Its
                // default mask of 262142 keeps only the tr("add_option") text.
                Text(
                    text = tr("add_option"),
                    modifier = null,
                    color = Color.Unspecified,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // If skipped, all three children (icon, spacer and label) are kept together,
                // because they belong to one group.
                composer.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * A second row-scoped content that shows tr("close"). It is a separate object with its own
     * key, 230706919, so it does not share a group with the close label above, even though both
     * render the same text.
     */
    internal val `lambda$230706919`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        230706919,
        false,
        { textButton: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C244@12772L17:Extras.kt#289f0")
            // Force bit and bit 4 decide execution here, exactly as for the other row-scoped
            // labels.
            if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        230706919,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$230706919.<anonymous> (Extras.kt:244)"
                    )
                }
                // Text with all parameters defaulted except the tr("close") string.
                Text(
                    text = tr("close"),
                    modifier = null,
                    color = Color.Unspecified,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Keeps the prior close label when nothing requires a rerun.
                composer.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Receiverless label content that shows tr("copy_text").
     */
    internal val `lambda$1704816276`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1704816276,
        false,
        { composer: Composer, changed: Int ->
            sourceInformation(composer, "C301@17223L21:Extras.kt#289f0")
            // Uses the mask-3 rule; changed = 2 is the one masked value that allows a skip.
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1704816276,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$1704816276.<anonymous> (Extras.kt:301)"
                    )
                }
                // Only the text argument counts, because of default = 262142; the remaining named
                // arguments are replaced by Text's defaults.
                Text(
                    text = tr("copy_text"),
                    modifier = null,
                    color = Color.Unspecified,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Receiverless icon content that draws ContentCopy with no description.
     */
    internal val `lambda$_1995220751`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1995220751,
        false,
        { composer: Composer, changed: Int ->
            sourceInformation(composer, "C302@17311L68:Extras.kt#289f0")
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1995220751,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$-1995220751.<anonymous> (Extras.kt:302)"
                    )
                }
                // changed = 48 marks the null description as static, and default = 12 makes
                // modifier and tint fall back to Icon's defaults, as with the other undescribed
                // icons.
                Icon(
                    imageVector = Icons.Filled.ContentCopy,
                    contentDescription = null,
                    modifier = null,
                    tint = Color.Unspecified,
                    composer = composer,
                    changed = 48,
                    default = 12,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Skipping keeps the ContentCopy icon from the last pass.
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Row-scoped content that emits an 18 dp Add icon, a 4 dp spacer and tr("add_event"), in that
     * order, inside the caller's row.
     */
    internal val `lambda$_1019823157`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1019823157,
        false,
        { textButton: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C364@21449L50,364@21501L28,364@21531L21:Extras.kt#289f0")
            // Same mask-17 check as the other row-scoped content.
            if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1019823157,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$-1019823157.<anonymous> (Extras.kt:364)"
                    )
                }
                // changed = 432 = 384 + 48. The 48 marks the null description as static, and 384
                // >> 7 = 3 sets the third argument's bits 7 to 9, marking the constant size
                // modifier as static. default = 8 sets only bit 3, so the 18 dp modifier is
                // applied and only tint falls back. This differs from the mask of 12 used by the
                // other icons, which ignores the modifier.
                Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = null,
                    modifier = Modifier.size(Dp(18.0F)),
                    tint = Color.Unspecified,
                    composer = composer,
                    changed = 432,
                    default = 8,
                )
                // The 4 dp gap separates the resized icon from the label; changed = 6 marks its
                // modifier as static.
                Spacer(modifier = Modifier.width(Dp(4.0F)), composer = composer, changed = 6)
                // The label follows the gap, and its text comes from tr("add_event") with every
                // other parameter defaulted.
                Text(
                    text = tr("add_event"),
                    modifier = null,
                    color = Color.Unspecified,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // When skipped, the icon, gap and label are all kept as emitted before.
                composer.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Row-scoped content that shows tr("ok").
     */
    internal val `lambda$1038362265`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1038362265,
        false,
        { textButton: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C423@24943L14:Extras.kt#289f0")
            // The row-scoped skip test: a masked value of 16 with the force bit clear lets the
            // composer skip.
            if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1038362265,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$1038362265.<anonymous> (Extras.kt:423)"
                    )
                }
                // The tr("ok") result is the only argument that changes the output.
                Text(
                    text = tr("ok"),
                    modifier = null,
                    color = Color.Unspecified,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Row-scoped content that shows tr("cancel"). It is one of three separate instances here with
     * that text, each with its own key.
     */
    internal val `lambda$_868041001`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -868041001,
        false,
        { textButton: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C424@25037L18:Extras.kt#289f0")
            // Same execution test as the ok label.
            if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -868041001,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$-868041001.<anonymous> (Extras.kt:424)"
                    )
                }
                // Default mask 262142, so only the text argument is used.
                Text(
                    text = tr("cancel"),
                    modifier = null,
                    color = Color.Unspecified,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Receiverless content that shows tr("ev_title").
     */
    internal val `lambda$_448474470`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -448474470,
        false,
        { composer: Composer, changed: Int ->
            sourceInformation(composer, "C435@25633L20:Extras.kt#289f0")
            // Runs unless the masked change bits equal 2 and shouldExecute agrees.
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -448474470,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$-448474470.<anonymous> (Extras.kt:435)"
                    )
                }
                // The label's text comes from tr("ev_title"), and everything else uses Text's
                // defaults.
                Text(
                    text = tr("ev_title"),
                    modifier = null,
                    color = Color.Unspecified,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Receiverless content that shows tr("ev_desc").
     */
    internal val `lambda$_631702849`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -631702849,
        false,
        { composer: Composer, changed: Int ->
            sourceInformation(composer, "C438@25827L19:Extras.kt#289f0")
            // The receiverless mask-3 rule applies here as well.
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -631702849,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$-631702849.<anonymous> (Extras.kt:438)"
                    )
                }
                // Only the tr("ev_desc") text affects the output.
                Text(
                    text = tr("ev_desc"),
                    modifier = null,
                    color = Color.Unspecified,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Receiverless content that shows tr("ev_days").
     */
    internal val `lambda$_280632133`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -280632133,
        false,
        { composer: Composer, changed: Int ->
            sourceInformation(composer, "C447@26522L19:Extras.kt#289f0")
            // Uses the same skip test as the other receiverless labels.
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -280632133,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$-280632133.<anonymous> (Extras.kt:447)"
                    )
                }
                // Only the tr("ev_days") text is used; the rest are defaults.
                Text(
                    text = tr("ev_days"),
                    modifier = null,
                    color = Color.Unspecified,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Row-scoped content that shows tr("delete") in the theme's error color. Both the color scheme
     * read and the Text call happen inside this one group.
     */
    internal val `lambda$_401207074`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -401207074,
        false,
        { textButton: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C452@26915L11,452@26874L59:Extras.kt#289f0")
            // Uses the mask-17 test, as in the other row-scoped content.
            if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -401207074,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$-401207074.<anonymous> (Extras.kt:452)"
                    )
                }
                // default = 262138, which is 262142 − 4, clears bit 2, so the color argument (the
                // third parameter) is honored while every other parameter after text still takes
                // its default. The error color is read from MaterialTheme's color scheme during
                // composition, so it follows whichever theme encloses the place where this content
                // is used.
                Text(
                    text = tr("delete"),
                    modifier = null,
                    color = MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).error,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262138,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // A skip keeps the previously colored label. A theme change reaches this content
                // only if the composer runs the body again.
                composer.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Row-scoped content that shows tr("save").
     */
    internal val `lambda$_619391352`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -619391352,
        false,
        { textButton: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C460@27366L16:Extras.kt#289f0")
            // Same execution test as the other row-scoped labels.
            if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -619391352,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$-619391352.<anonymous> (Extras.kt:460)"
                    )
                }
                // Only the text from tr("save") is passed through; the rest are defaults.
                Text(
                    text = tr("save"),
                    modifier = null,
                    color = Color.Unspecified,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Another row-scoped tr("cancel") label, with its own key 705464842, distinct from the
     * instance at key -868041001.
     */
    internal val `lambda$705464842`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        705464842,
        false,
        { textButton: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C462@27456L18:Extras.kt#289f0")
            // Force bit and bit 4 decide execution here as well.
            if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        705464842,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$705464842.<anonymous> (Extras.kt:462)"
                    )
                }
                // Default mask 262142, so the text is the only argument that counts.
                Text(
                    text = tr("cancel"),
                    modifier = null,
                    color = Color.Unspecified,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Receiverless icon content that draws the Warning vector tinted with the theme's error color
     * and no description.
     */
    internal val `lambda$1004351586`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1004351586,
        false,
        { composer: Composer, changed: Int ->
            sourceInformation(composer, "C478@28083L11,478@28029L72:Extras.kt#289f0")
            // Uses the mask-3 skip test, as in the other receiverless content.
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1004351586,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$1004351586.<anonymous> (Extras.kt:478)"
                    )
                }
                // default = 4 sets only bit 2, so the modifier falls back while the error tint is
                // applied. changed = 48 marks the null description as static. The tint's bits 10
                // to 12 stay 0, meaning uncertain, because the value comes from a theme read
                // rather than a constant.
                Icon(
                    imageVector = Icons.Filled.Warning,
                    contentDescription = null,
                    modifier = null,
                    tint = MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).error,
                    composer = composer,
                    changed = 48,
                    default = 4,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Keeps the previously tinted warning icon when the body is skipped.
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Receiverless content that shows tr("delete_account").
     */
    internal val `lambda$475432547`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        475432547,
        false,
        { composer: Composer, changed: Int ->
            sourceInformation(composer, "C479@28123L26:Extras.kt#289f0")
            // Skips only on a masked value of 2, with the composer's agreement.
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        475432547,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$475432547.<anonymous> (Extras.kt:479)"
                    )
                }
                // Only the tr("delete_account") text is used, with the standard default mask.
                Text(
                    text = tr("delete_account"),
                    modifier = null,
                    color = Color.Unspecified,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Receiverless content that shows tr("password").
     */
    internal val `lambda$_2107518824`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -2107518824,
        false,
        { composer: Composer, changed: Int ->
            sourceInformation(composer, "C485@28557L20:Extras.kt#289f0")
            // Same mask-3 test as the other receiverless labels.
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -2107518824,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$-2107518824.<anonymous> (Extras.kt:485)"
                    )
                }
                // The tr("password") result is the only argument that affects the output.
                Text(
                    text = tr("password"),
                    modifier = null,
                    color = Color.Unspecified,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The third row-scoped tr("cancel") instance, with key 1705864158, separate from the other
     * two.
     */
    internal val `lambda$1705864158`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1705864158,
        false,
        { textButton: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C507@29731L18:Extras.kt#289f0")
            // Uses the mask-17 rule; changed = 16 is the one masked value that allows a skip.
            if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1705864158,
                        changed,
                        -1,
                        "zone.ComposableSingletons${'$'}ExtrasKt.lambda$1705864158.<anonymous> (Extras.kt:507)"
                    )
                }
                // Only the text argument is honored, since default = 262142 defaults the rest.
                Text(
                    text = tr("cancel"),
                    modifier = null,
                    color = Color.Unspecified,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE,
                    minLines = 1,
                    onTextLayout = null,
                    style = null,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // The skip path keeps this cancel label as last emitted, without calling tr.
                composer.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>
}
