/*
 * Wraps an OkHttp client whose interceptor adds an access-code header to each request when the
 * supplied code is non-blank. Every public call goes through getBody, which runs the blocking
 * request on the IO dispatcher and maps the HTTP outcome to ApiResult. The public calls then
 * decode the body as JSON with lenientJson. The code provider is read again on each request, so a
 * changed code applies to the next call without rebuilding the client.
 */
package com.braretec.helencam.data

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request

class FrigateApi(private val codeProvider: () -> String) {
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(Interceptor { chain ->
            val code = codeProvider()
            // A blank code sends the original request unchanged, with no empty header.
            val req = if (code.isNotBlank()) chain.request().newBuilder().header("X-Helen-Code", code).build() else chain.request()
            chain.proceed(req)
        })
        .build()

    /**
     * A successful status yields the body, or an empty string when it is null. Status 401 or 403
     * yields an error flagged true, and any other status yields a generic server error.
     */
    private suspend fun getBody(url: String): ApiResult<String> = withContext(Dispatchers.IO) {
        try {
            client.newCall(Request.Builder().url(url).get().build()).execute().use { resp ->
                when {
                    resp.isSuccessful -> ApiResult.Ok(resp.body?.string().orEmpty())
                    resp.code == 401 || resp.code == 403 -> ApiResult.Err("Access code rejected (${resp.code})", true)
                    else -> ApiResult.Err("Server error ${resp.code}")
                }
            }
        } catch (e: IOException) {
            ApiResult.Err(e.message ?: "Network error")
        } catch (e: IllegalArgumentException) {
            // Request.Builder.url throws IllegalArgumentException on a malformed URL, so that
            // failure is returned here as an error instead.
            ApiResult.Err("Bad server URL")
        }
    }

    /** Probe the server; returns the trimmed version response (or "ok" if it is blank) on success. */
    suspend fun testConnection(base: String): ApiResult<String> =
        when (val r = getBody(Urls.version(base))) {
            is ApiResult.Ok -> ApiResult.Ok(r.value.trim().take(40).ifBlank { "ok" })
            is ApiResult.Err -> r
        }

    /**
     * Returns null both when the fetch fails and when decoding fails, so callers cannot tell the
     * two cases apart.
     */
    suspend fun fetchAppConfig(base: String): AppConfig? =
        when (val r = getBody(Urls.appConfig(base))) {
            is ApiResult.Ok -> runCatching { lenientJson.decodeFromString(AppConfig.serializer(), r.value) }.getOrNull()
            is ApiResult.Err -> null
        }

    /**
     * A decode failure becomes Err with its message cut to 120 characters, while transport errors
     * pass through unchanged.
     */
    suspend fun fetchEvents(base: String, cams: List<String>, labels: String?, limit: Int = 100): ApiResult<List<FrigateEvent>> =
        when (val r = getBody(Urls.events(base, cams, labels, limit))) {
            is ApiResult.Ok -> runCatching { lenientJson.decodeFromString(ListSerializer(FrigateEvent.serializer()), r.value) }
                .fold({ ApiResult.Ok(it) }, { ApiResult.Err("Could not read events: ${it.message?.take(120)}") })
            is ApiResult.Err -> r
        }

    /**
     * Follows the same decode-or-pass-through pattern as fetchEvents, for one camera's per-day
     * recording summaries.
     */
    suspend fun fetchRecordingSummary(base: String, cam: String, timezone: String): ApiResult<List<RecordingDaySummary>> =
        when (val r = getBody(Urls.recordingsSummary(base, cam, timezone))) {
            is ApiResult.Ok -> runCatching { lenientJson.decodeFromString(ListSerializer(RecordingDaySummary.serializer()), r.value) }
                .fold({ ApiResult.Ok(it) }, { ApiResult.Err("Could not read recordings: ${it.message?.take(120)}") })
            is ApiResult.Err -> r
        }
}
