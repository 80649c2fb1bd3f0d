// Stand-in for Kakao AdFit's VAST video model (the SDK is not served): the media file and its duration.
package com.kakao.adfit.vast

class Vast(private val mediaUrl: String?, private val duration: String?) {
    fun mediaUrl(): String? = mediaUrl

    /** The VAST duration, "HH:MM:SS" or "HH:MM:SS.mmm". */
    fun duration(): String? = duration
}

object VastTime {
    /** Milliseconds of a VAST "HH:MM:SS(.mmm)" time; 0 for a missing or malformed one. */
    fun parse(time: String?): Long {
        val parts = time?.trim()?.split(":")?.takeIf { it.size == 3 } ?: return 0
        val seconds = parts[2].toDoubleOrNull() ?: return 0
        val h = parts[0].toLongOrNull() ?: return 0
        val m = parts[1].toLongOrNull() ?: return 0
        return (h * 3600 + m * 60) * 1000 + (seconds * 1000).toLong()
    }
}
