package com.velrera

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrera.parent.PairedDevice
import com.velrera.parent.PairingStore
import com.velrera.parent.ParentMainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.ChildStub

/**
 * The start, not a test: `mvn test -Dtest=AppStart` runs the child stand-in on 127.0.0.1:44821
 * (code 1234), pairs it, launches ParentMainActivity under Robolectric and prints its home screen.
 */
@RunWith(AndroidJUnit4::class)
class AppStart {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        val child = ChildStub("child-1", "Child tablet", "1234", 44821)
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // Saved before launch, so the first refresh already finds the device.
        runBlocking { PairingStore.add(ctx, PairedDevice(child.id, child.name, child.code, "127.0.0.1")) }
        ActivityScenario.launch(ParentMainActivity::class.java).use {
            // Control appears only on a card with a status, so this waits until the child has
            // answered.
            rule.waitUntil(5000) { rule.onAllNodesWithText("Control").fetchSemanticsNodes().isNotEmpty() }
            // Int.MAX_VALUE prints the tree at every depth.
            println(rule.onRoot().printToString(Int.MAX_VALUE))
        }
        child.stop()
    }
}
