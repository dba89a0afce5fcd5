/*
 * Distinguishes the video and audio media kinds.
 */
package com.quaveren.ata_native.media

enum class ATAMediaType {
    kVideo,
    kAudio
}
