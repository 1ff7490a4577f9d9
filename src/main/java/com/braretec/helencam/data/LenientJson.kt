package com.braretec.helencam.data

import kotlinx.serialization.json.Json

/** Fields that the server sends and the data classes don't hold are skipped. */
val lenientJson = Json { ignoreUnknownKeys = true }
