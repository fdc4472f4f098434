// Stand-in for ML Kit's DownloadConditions (com.google.mlkit.common.model), which Maven Central
// does not serve. A plain stand-in: there are no models to download here, so it holds nothing.
package com.google.mlkit.common.model

class DownloadConditions private constructor() {
    class Builder {
        fun build(): DownloadConditions = DownloadConditions()
    }
}
