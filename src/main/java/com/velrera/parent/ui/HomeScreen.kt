/*
 * Lists the saved devices as cards with their last known status, with refresh, name update and add
 * buttons. Each row is built by DeviceItem from pairs and the model. confirmRemove holds the
 * device whose removal dialog is open; null means no dialog.
 */
package com.velrera.parent.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velrera.R
import com.velrera.parent.PairedDevice
import com.velrera.parent.ParentViewModel
import com.velrera.parent.ui.ComposableSingletons.HomeScreenKt

import org.json.JSONObject

@Composable
fun HomeScreen(model: ParentViewModel, onAddDevice: () -> Unit, onOpenDevice: (PairedDevice) -> Unit) {
    // Recomposes whenever PairingStore emits, so adds, removals and renames show without a reload.
    val pairs by model.pairs.collectAsState()
    val confirmRemove = remember { mutableStateOf<PairedDevice?>(null) }
    // Fetches statuses once when the screen enters composition, not on each recomposition.
    LaunchedEffect(Unit) { model.refresh() }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.app_name), Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
            IconButton({ model.refresh() }, content = HomeScreenKt.refreshIcon)
            TextButton({ model.updateNames() }, content = HomeScreenKt.updateText)
        }
        Button(onAddDevice, content = HomeScreenKt.addDeviceContent)
        val item = DeviceItem(pairs, model, onOpenDevice, confirmRemove)
        LazyColumn {
            items(pairs.size, ItemKeyAt({ (it as PairedDevice).id }, pairs),
                ItemContentTypeAt(DefaultContentType, pairs)) { item(this, it) }
        }
    }
    // The dialog is drawn outside the Column while confirmRemove is set. Confirming removes by id,
    // and every way out of the dialog clears it.
    confirmRemove.value?.let { d ->
        AlertDialog(
            onDismissRequest = { confirmRemove.value = null },
            confirmButton = {
                TextButton({ model.remove(d.id); confirmRemove.value = null }, content = HomeScreenKt.confirmRemoveText)
            },
            dismissButton = { TextButton({ confirmRemove.value = null }, content = HomeScreenKt.cancelText) },
            title = { Text(d.name) },
            text = HomeScreenKt.removeDialogText,
        )
    }
}

@Composable
fun DeviceCard(device: PairedDevice, status: JSONObject?, open: () -> Unit, remove: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(Modifier.padding(12.dp)) {
            Text(device.name, style = MaterialTheme.typography.titleMedium)
            // A null status means no fetch has succeeded, shown as Offline with Open and a text
            // Remove. A reachable device gets Control and an icon-only delete button.
            Text(if (status == null) "Offline" else statusLine(status))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (status != null) {
                    // Both branches call the same open callback; only the label differs.
                    Button(open, content = HomeScreenKt.controlText)
                    OutlinedButton(remove, content = HomeScreenKt.deleteIcon)
                } else {
                    Button(open, content = HomeScreenKt.openText)
                    TextButton(remove, content = HomeScreenKt.removeText)
                }
            }
        }
    }
}

/** One line of a status: locked until when, or unlocked, and the minutes used today. */
internal fun statusLine(s: JSONObject) =
    (if (s.optBoolean("locked")) "Locked until " + formatClock(s.optLong("lockedUntil")) else "Unlocked") +
        ", used today ${s.optInt("usedToday")} min"
