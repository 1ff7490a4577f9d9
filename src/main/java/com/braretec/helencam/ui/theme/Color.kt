package com.braretec.helencam.ui.theme

import androidx.compose.ui.graphics.Color

/** Moss green for good news, such as "Connected". */
val calicoMoss = Color(0xFF4E7A3A)
