/*
 * Hosts the parent UI in one activity and switches between the home, pairing and device detail
 * screens by a saved string. The shared view model supplies the paired devices and one-shot
 * notices. Each notice is shown as a snackbar and then cleared. The detail screen finds its device
 * by saved id in the current list.
 */
package com.velrera.parent

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.velrera.parent.ui.DetailScreen
import com.velrera.parent.ui.HomeScreen
import com.velrera.parent.ui.PairScreen

class ParentMainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content comes from a shared value, so the activity itself keeps no state.
        setContent(content = ParentMainActivitySingletons.themedAppContent)
    }
}

/**
 * The parent flow: the home screen, pairing and the device detail screen.
 */
@Composable
fun App() {
    val model: ParentViewModel = viewModel()
    // Holds "home", "pair" or "detail". rememberSaveable keeps this value and the selected id when
    // the activity is recreated, for example on rotation.
    var screen by rememberSaveable { mutableStateOf("home") }
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    val pairs by model.pairs.collectAsState()
    val notice by model.notice.collectAsState()

    val snackbarHostState = remember { SnackbarHostState() }
    // The effect restarts whenever the notice changes. showSnackbar suspends until the snackbar
    // closes, so clearNotice runs only after the message has been shown.
    LaunchedEffect(notice) {
        notice?.let {
            snackbarHostState.showSnackbar(it)
            model.clearNotice()
        }
    }

    // Looked up from the live list on every composition, so a device removed while its detail
    // screen is open turns this into null.
    val selected = selectedId?.let { id -> pairs.firstOrNull { it.id == id } }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        snackbarHost = { SnackbarHost(snackbarHostState) },
        content = { padding ->
            Box(Modifier.padding(padding)) {
                when {
                    screen == "pair" -> PairScreen(
                        model = model,
                        onPaired = { screen = "home" },
                        onBack = { screen = "home" },
                    )
                    // When selected is null this branch is skipped and HomeScreen shows, even
                    // though screen still holds "detail".
                    screen == "detail" && selected != null -> DetailScreen(
                        model = model,
                        device = selected,
                        onBack = { screen = "home" },
                    )
                    else -> HomeScreen(
                        model = model,
                        onAddDevice = { screen = "pair" },
                        onOpenDevice = {
                            selectedId = it.id
                            screen = "detail"
                        },
                    )
                }
            }
        },
    )
}
