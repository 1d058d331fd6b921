/*
 * Collects host, port and code, then pairs in two steps. Connect asks the model to handshake and
 * fill found. Pair, shown only once found is set, checks the code and saves the device.
 */
package com.velrera.parent.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.velrera.parent.ParentViewModel

@Composable
fun PairScreen(model: ParentViewModel, onPaired: () -> Unit, onBack: () -> Unit) {
    var host by rememberSaveable { mutableStateOf("") }
    // rememberSaveable keeps the fields across configuration changes.
    var port by rememberSaveable { mutableStateOf("44821") }
    var code by rememberSaveable { mutableStateOf("") }
    // A port that does not parse, such as an empty field, falls back to 44821 instead of failing.
    val portNumber = port.toIntOrNull() ?: 44821
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(onBack) { Text("Back") }
        OutlinedTextField(host, { host = it }, label = { Text("Host") })
        OutlinedTextField(port, { port = it }, label = { Text("Port") })
        OutlinedTextField(code, { code = it }, label = { Text("Code") })
        Button({ model.connect(host, portNumber) }) { Text("Connect") }
        model.found.value?.let { d ->
            Text("Found ${d.name} (${d.id}) at ${d.ip}")
            // Uses the port and code as they are now, not as they were at Connect.
            Button({ model.pair(d, portNumber, code, onPaired) }) { Text("Pair") }
        }
    }
}
