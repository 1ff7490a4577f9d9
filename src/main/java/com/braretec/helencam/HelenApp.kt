package com.braretec.helencam

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.braretec.helencam.data.FrigateApi
import com.braretec.helencam.data.Settings

/** App-wide singletons: persisted settings + the shared Frigate API client. */
class HelenApp : Application(), ImageLoaderFactory {
    lateinit var settings: Settings
        private set
    lateinit var api: FrigateApi
        private set

    override fun onCreate() {
        super.onCreate()
        settings = Settings(this)
        // Passed as a lambda, so the access code is read at each call and later edits in settings
        // apply without a new client.
        api = FrigateApi { settings.accessCode }
    }

    // Coil shares the API's OkHttp client for image loading.
    override fun newImageLoader(): ImageLoader =
        ImageLoader.Builder(this)
            .okHttpClient { api.client }
            .crossfade(true)
            .build()
}
