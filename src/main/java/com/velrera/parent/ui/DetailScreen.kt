/*
 * Draws one device's detail screen from the view model's maps: status with lock buttons, a policy
 * editor, today's usage, and the app list with suspend switches. Policy edits live only in local
 * state and reach the child on Save. The refreshed status then reseeds them.
 */
package com.velrera.parent.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.velrera.parent.PairedDevice
import com.velrera.parent.ParentViewModel

import org.json.JSONObject

@Composable
fun DetailScreen(model: ParentViewModel, device: PairedDevice, onBack: () -> Unit) {
    // Keyed by device.id, so load runs again only when another device is shown, not on
    // recomposition.
    LaunchedEffect(device.id) { model.load(device) }
    val status = model.statuses[device.id]
    // The edits start again from the policy that the child reports.
    val policy = status?.optJSONObject("policy")
    // Keyed on the policy's JSON text, so a status whose policy differs throws away unsaved edits
    // and reseeds from it. With no status yet, all three start at 0.
    var limit by remember(policy?.toString()) { mutableIntStateOf(policy?.optInt("dailyLimit") ?: 0) }
    var bedStart by remember(policy?.toString()) { mutableIntStateOf(policy?.optInt("bedStart") ?: 0) }
    var bedEnd by remember(policy?.toString()) { mutableIntStateOf(policy?.optInt("bedEnd") ?: 0) }
    val title = MaterialTheme.typography.titleMedium
    Column(Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())) {
        TextButton(onBack) { Text("Back") }
        Text(device.name, style = MaterialTheme.typography.titleLarge)
        Text(status?.let { statusLine(it) } ?: "Offline")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The returned status replaces the cached one, so the line above updates to Locked
            // until.
            Button({ model.action(device, "lock", JSONObject().put("minutes", 30)) }) { Text("Lock 30 min") }
            OutlinedButton({ model.action(device, "unlock") }) { Text("Unlock") }
        }
        Text("Policy", style = title)
        // Steps are 15 minutes, floored at 0, so pressing - at 0 stays at 0.
        Stepper("Daily limit $limit min") { limit = maxOf(0, limit + 15 * it) }
        // Steps are 30 minutes, wrapped around the day by mod, which is never negative: 0 minus 30
        // gives 1410, shown through minutesToTime.
        Stepper("Bedtime from ${minutesToTime(bedStart)}") { bedStart = (bedStart + 30 * it).mod(1440) }
        Stepper("Bedtime until ${minutesToTime(bedEnd)}") { bedEnd = (bedEnd + 30 * it).mod(1440) }
        Button({
            model.setPolicy(device, JSONObject().put("dailyLimit", limit).put("bedStart", bedStart).put("bedEnd", bedEnd))
        }) { Text("Save") }
        val usage = model.usage[device.id]
        Text("Today: ${usage?.optInt("total") ?: 0} min", style = title)
        // Each usage entry is shown as pkg: minutes, in the order the child sent them.
        usage?.getJSONArray("apps")?.let { a ->
            for (i in 0 until a.length()) a.getJSONObject(i).let { Text("${it.getString("pkg")}: ${it.getInt("minutes")} min") }
        }
        Text("Apps", style = title)
        model.apps[device.id]?.let { a ->
            for (i in 0 until a.length()) {
                val app = a.getJSONObject(i)
                val pkg = app.getString("pkg")
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    AppIcon(model, device, pkg)
                    Text(app.optString("label", pkg), Modifier.weight(1f))
                    // The switch shows the child's reported state. Toggling sends the new value
                    // and refetches the list, so the switch flips only once the child answers.
                    Switch(app.optBoolean("suspended"), { model.toggleApp(device, pkg, it) })
                }
            }
        }
    }
}

/** A value with a step down and a step up; onStep gets -1 or 1. */
@Composable
private fun Stepper(text: String, onStep: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text, Modifier.weight(1f))
        TextButton({ onStep(-1) }) { Text("-") }
        TextButton({ onStep(1) }) { Text("+") }
    }
}
