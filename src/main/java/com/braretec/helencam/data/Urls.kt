package com.braretec.helencam.data

import java.net.URLEncoder

/** Pure URL builders for the server's read APIs. */
object Urls {
    /** Trims, defaults the scheme to https and strips trailing slashes. */
    fun normalizeBase(raw: String): String {
        var s = raw.trim()
        if (s.isEmpty()) return s
        if (!s.startsWith("http://") && !s.startsWith("https://")) s = "https://$s"
        while (s.endsWith("/")) s = s.dropLast(1)
        return s
    }

    private fun enc(v: String): String = URLEncoder.encode(v, "UTF-8")

    /** Live HLS through go2rtc. */
    fun liveHls(base: String, cam: String) =
        "$base/api/go2rtc/api/stream.m3u8?src=${enc(cam)}&mp4"

    /** Plain progressive MP4 of the live stream through go2rtc. */
    fun liveMp4(base: String, cam: String) =
        "$base/api/go2rtc/api/stream.mp4?src=${enc(cam)}&mp4"

    /** Latest cached JPEG frame. `ts` busts the cache bucket. */
    fun latestJpg(base: String, cam: String, height: Int, tsBucket: Long) =
        "$base/api/${enc(cam)}/latest.jpg?h=$height&ts=$tsBucket"

    /** VOD playlist for a [startSec,endSec) unix window. */
    fun vodRange(base: String, cam: String, startSec: Long, endSec: Long) =
        "$base/vod/${enc(cam)}/start/$startSec/end/$endSec/master.m3u8"

    /** Recent events for the given cameras, optionally filtered by labels and limited to ones with a clip. */
    fun events(base: String, cams: List<String>, labels: String?, limit: Int = 100, requireClip: Boolean = true): String {
        // Camera ids are joined before encoding, so the commas travel as %2C inside one cameras
        // value; an empty list sends "cameras=".
        val sb = StringBuilder("$base/api/events?cameras=${enc(cams.joinToString(","))}&limit=$limit&include_thumbnails=0")
        // Null or blank labels leave out the labels filter entirely.
        if (!labels.isNullOrBlank()) sb.append("&labels=${enc(labels)}")
        if (requireClip) sb.append("&has_clip=1")
        return sb.toString()
    }
    fun eventThumb(base: String, eventId: String) = "$base/api/events/${enc(eventId)}/thumbnail.jpg"
    fun eventClip(base: String, eventId: String) = "$base/api/events/${enc(eventId)}/clip.mp4"

    fun recordingsSummary(base: String, cam: String, timezone: String) =
        "$base/api/${enc(cam)}/recordings/summary?timezone=${enc(timezone)}"

    fun version(base: String) = "$base/api/version"

    /** App config at the same base. */
    fun appConfig(base: String) = "$base/app/config"
}
