// Stand-in for ML Kit on-device translation (com.google.mlkit.nl.translate: Translation,
// Translator, TranslatorOptions, TranslateLanguage), which Maven Central does not serve. A plain
// stand-in: there are no on-device models here, so downloads succeed at once and translate()
// hands back the source text unchanged.
package com.google.mlkit.nl.translate

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.model.DownloadConditions
import java.io.Closeable

/** Language codes (BCP-47 base tags) of the languages ML Kit translates. */
object TranslateLanguage {
    const val CHINESE = "zh"
    const val ENGLISH = "en"

    // The languages listed in ML Kit's "supported languages" page.
    private val SUPPORTED = ("af ar be bg bn ca cs cy da de el en eo es et fa fi fr ga gl gu he hi hr ht hu " +
        "id is it ja ka kn ko lt lv mk mr ms mt nl no pl pt ro ru sk sl sq sv sw ta te th tl tr uk ur vi zh")
        .split(' ').toSet()

    /** The supported language of a tag such as "fr" or "zh-CN", or null when not supported. */
    @JvmStatic
    fun fromLanguageTag(tag: String): String? =
        tag.trim().substringBefore('-').substringBefore('_').lowercase().takeIf { it in SUPPORTED }
}

class TranslatorOptions private constructor(internal val sourceLanguage: String, internal val targetLanguage: String) {
    class Builder {
        private var source: String? = null
        private var target: String? = null

        fun setSourceLanguage(language: String): Builder = apply { source = language }
        fun setTargetLanguage(language: String): Builder = apply { target = language }
        fun build(): TranslatorOptions = TranslatorOptions(
            checkNotNull(source) { "source language not set" }, checkNotNull(target) { "target language not set" })
    }
}

interface Translator : Closeable {
    fun downloadModelIfNeeded(conditions: DownloadConditions): Task<Void>
    fun translate(text: String): Task<String>
    override fun close()
}

object Translation {
    @JvmStatic
    fun getClient(options: TranslatorOptions): Translator = PassThrough(options)

    private class PassThrough(val options: TranslatorOptions) : Translator {
        @Volatile private var closed = false

        @Suppress("UNCHECKED_CAST")
        override fun downloadModelIfNeeded(conditions: DownloadConditions): Task<Void> =
            if (closed) Tasks.forException(IllegalStateException("Translator closed"))
            else Tasks.forResult<Void?>(null) as Task<Void>

        override fun translate(text: String): Task<String> =
            if (closed) Tasks.forException(IllegalStateException("Translator closed")) else Tasks.forResult(text)

        override fun close() { closed = true }
    }
}
