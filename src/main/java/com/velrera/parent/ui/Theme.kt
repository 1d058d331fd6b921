/*
 * Supplies the app's Material 3 color theme and an app icon drawn from the view model's icon
 * cache. It also has two helpers that format minute counts and epoch times as HH:mm text.
 * VelreRaTheme picks the dark or light scheme from the system setting. AppIcon reads a cached
 * bitmap for one device and package, and asks the view model to load it when that key first
 * appears.
 */
package com.velrera.parent.ui

import android.graphics.Bitmap

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.velrera.parent.PairedDevice
import com.velrera.parent.ParentViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val LightColors = lightColorScheme(
    primary = Color(0xFF2563EB),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDCE7FF),
    onPrimaryContainer = Color(0xFF0B2A6B),
    secondary = Color(0xFF059669),
    secondaryContainer = Color(0xFFD2FBE7),
    surface = Color(0xFFFFFBFE),
    error = Color(0xFFB3261E),
)

/**
 * Sets only the primary roles; every other dark color keeps the darkColorScheme default.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF9CB9FF),
    onPrimary = Color(0xFF002D6F),
    primaryContainer = Color(0xFF0044A8),
    onPrimaryContainer = Color(0xFFD8E2FF),
)

@Composable
fun VelreRaTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors,
        content = content,
    )
}

@Composable
fun AppIcon(vm: ParentViewModel, dev: PairedDevice, pkg: String, size: Int = 44) {
    // Device id plus package, so the same package on two devices is cached separately.
    val key = "${dev.id}:$pkg"
    val bmp: Bitmap? = vm.iconCache[key]
    // Runs when the key enters composition or changes, not on each recomposition.
    LaunchedEffect(key) {
        vm.icon(dev, pkg)
    }
    // Corners scale with size: the default 44 gives a 9.68dp radius.
    val shape = RoundedCornerShape((size * 0.22f).dp)
    if (bmp != null) {
        Image(
            bitmap = bmp.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier.size(size.dp).clip(shape),
            contentScale = ContentScale.Fit,
        )
    } else {
        // Without a bitmap, draws a box of the same size and shape as the placeholder.
        Box(
            Modifier.size(size.dp).clip(shape)
                .background(MaterialTheme.colorScheme.primaryContainer),
        )
    }
}

// Minutes past midnight, wrapped to one day, as HH:mm.
fun minutesToTime(min: Int): String {
    // For 1500, 1500 % 1440 is 60 and 60 / 60 is 1, with 0 minutes left, giving 01:00; % keeps the
    // sign of min, so min is assumed non-negative.
    return (min % 1440 / 60).toString().padStart(2, '0') + ":" +
        (min % 60).toString().padStart(2, '0')
}

fun formatClock(epochMs: Long): String {
    // Zero or negative times show a dash instead of a clock time.
    if (epochMs <= 0) return "—"
    // Uses the device's default time zone, with a new formatter built on each call.
    return SimpleDateFormat("HH:mm", Locale.getDefault())
        .format(Date(epochMs))
}
