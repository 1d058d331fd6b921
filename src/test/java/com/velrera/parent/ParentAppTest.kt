/*
 * Robolectric UI tests that drive the parent activity by visible text and semantics against
 * ChildStub servers on 127.0.0.1. Each test seeds the DataStore through launch. It then checks the
 * screen along with the child's own state or the stored pairs. stop closes the activity and every
 * child made through child.
 */
package com.velrera.parent

import android.content.Context
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrera.core.dataStore
import com.velrera.parent.ui.formatClock
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.ChildStub

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1000dp")
class ParentAppTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()
    private val children = mutableListOf<ChildStub>()
    private var scenario: ActivityScenario<ParentMainActivity>? = null

    /**
     * Children bind port 0, so each gets a free port, read back through port; all share code 1234.
     */
    private fun child(id: String, name: String) = ChildStub(id, name, "1234").also { children += it }
    private fun device(c: ChildStub) = PairedDevice(c.id, c.name, c.code, "127.0.0.1", c.port)
    private fun saved() = runBlocking { PairingStore.load(ctx).map { it.name } }

    private fun launch(vararg devices: PairedDevice): ActivityScenario<ParentMainActivity> {
        // The store is cleared before seeding, so pairs from an earlier test do not leak into this
        // one.
        runBlocking { ctx.dataStore.edit { it.clear() }; devices.forEach { PairingStore.add(ctx, it) } }
        return ActivityScenario.launch(ParentMainActivity::class.java).also { scenario = it }
    }

    /**
     * waitForIdle inside the condition lets launched coroutines and recomposition settle between
     * polls, for at most five seconds.
     */
    private fun until(condition: () -> Boolean) = rule.waitUntil(5000) { rule.waitForIdle(); condition() }
    private fun waitFor(text: String) = until { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    private fun pair(c: ChildStub, code: String) {
        click("Add device")
        rule.onNodeWithText("Host").performTextInput("127.0.0.1")
        rule.onNodeWithText("Port").performTextReplacement("${c.port}")
        rule.onNodeWithText("Code").performTextInput(code)
        click("Connect")
        // The Pair button exists only after the handshake result arrives.
        waitFor("Found ${c.name} (${c.id}) at 127.0.0.1")
        click("Pair")
    }

    /**
     * Control appears only for a reachable device, so this also waits for the first status.
     */
    private fun openDetail(c: ChildStub) = launch(device(c)).also { waitFor("Control"); click("Control"); waitFor("Lock 30 min") }

    @After fun stop() {
        scenario?.close()
        children.forEach { it.stop() }
    }

    @Test fun homeListsSavedDevices() {
        // Neither device needs a running child; the test checks only that the stored names are
        // listed.
        launch(PairedDevice("a", "Tablet", "1", "127.0.0.1", 1), PairedDevice("b", "Phone", "2", "127.0.0.1", 1))
        waitFor("Tablet")
        waitFor("Phone")
        rule.onNodeWithText("Add device").assertExists()
    }

    @Test fun pairsTwoDevicesWithTheirCodes() {
        val a = child("a", "Tablet")
        val b = child("b", "Phone")
        launch()
        pair(a, "1234")
        waitFor("Tablet")
        pair(b, "1234")
        waitFor("Phone")
        assertEquals(listOf("Tablet", "Phone"), saved())
    }

    /**
     * A blank host gives Enter the host before any call. Code 0 reaches the child, and its 401
     * becomes Wrong code. A cleared code gives Enter the code. Nothing is saved.
     */
    @Test fun wrongOrEmptyCodeOrHostSavesNothing() {
        val a = child("a", "Tablet")
        launch()
        click("Add device")
        click("Connect")
        waitFor("Enter the host")
        rule.onNodeWithText("Code").performTextInput("0")
        rule.onNodeWithText("Host").performTextInput("127.0.0.1")
        rule.onNodeWithText("Port").performTextReplacement("${a.port}")
        click("Connect")
        waitFor("Pair")
        click("Pair")
        waitFor("Wrong code")
        rule.onNodeWithText("0").performTextClearance()
        click("Pair")
        waitFor("Enter the code")
        assertEquals(emptyList<String>(), saved())
    }

    @Test fun refreshShowsStatusThenOffline() {
        val a = child("a", "Tablet")
        launch(device(a))
        waitFor("Unlocked, used today 75 min")
        a.stop()
        // Refresh is icon-only, so it is found by its content description.
        rule.onNodeWithContentDescription("Refresh").performClick()
        waitFor("Offline")
    }

    @Test fun updateShowsNewNameInPlace() {
        val a = child("a", "Tablet")
        launch(device(a), device(child("b", "Phone")))
        // Renaming the running stub changes what its handshake returns.
        a.name = "Big tablet"
        click("Update")
        waitFor("Big tablet")
        // The order stays Tablet, Phone, so the update replaced the entry in place.
        assertEquals(listOf("Big tablet", "Phone"), saved())
    }

    @Test fun removeAsksFirst() {
        launch(PairedDevice("a", "Tablet", "1", "127.0.0.1", 1))
        waitFor("Offline")
        click("Remove")
        click("Cancel")
        assertEquals(listOf("Tablet"), saved())
        click("Remove")
        // Two nodes read Remove while the dialog is open; the last one is the dialog's confirm
        // button.
        rule.onAllNodesWithText("Remove").onLast().performClick()
        until { saved().isEmpty() && rule.onAllNodesWithText("Tablet").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun controlOpensDetail() {
        openDetail(child("a", "Tablet"))
    }

    @Test fun lockThenUnlock() {
        val a = child("a", "Tablet")
        openDetail(a)
        click("Lock 30 min")
        // Waits on the child's state first, so the expected text can use the lockedUntil the child
        // chose.
        until { a.locked }
        waitFor("Locked until ${formatClock(a.lockedUntil)}, used today 75 min")
        click("Unlock")
        waitFor("Unlocked, used today 75 min")
        assertEquals(false, a.locked)
    }

    @Test fun policyIsSavedAndShownAgain() {
        val a = child("a", "Tablet")
        openDetail(a)
        waitFor("Daily limit 120 min")
        // Index 0 is the daily limit's + and index 1 is the bedtime start's -. So 120 + 15 gives
        // 135, and the start drops 30 minutes to 1230, shown as 20:30.
        rule.onAllNodesWithText("+")[0].performClick()
        rule.onAllNodesWithText("-")[1].performClick()
        click("Save")
        until { a.policy.optInt("dailyLimit") == 135 }
        assertEquals(1230, a.policy.getInt("bedStart"))
        // Going back and reopening reloads, so the values checked come from the child, not from
        // local edits.
        click("Back")
        click("Control")
        waitFor("Daily limit 135 min")
        waitFor("Bedtime from 20:30")
    }

    @Test fun usageOfTodayPerApp() {
        openDetail(child("a", "Tablet"))
        waitFor("Today: 75 min")
        waitFor("org.example.video: 60 min")
        waitFor("org.example.chat: 15 min")
    }

    @Test fun switchSuspendsAndAllowsApp() {
        val a = child("a", "Tablet")
        openDetail(a)
        waitFor("Video")
        // The first toggleable node is the Video app's switch.
        val video = rule.onAllNodes(isToggleable())[0]
        video.performClick()
        until { a.app("org.example.video")!!.getBoolean("suspended") }
        // assertIsOn throws until the refetched app list arrives, so it is retried through
        // runCatching.
        until { runCatching { video.assertIsOn() }.isSuccess }
        video.performClick()
        until { !a.app("org.example.video")!!.getBoolean("suspended") }
        until { runCatching { video.assertIsOff() }.isSuccess }
    }

    @Test fun iconShownOrPlaceholderKept() {
        var model: ParentViewModel? = null
        openDetail(child("a", "Tablet")).onActivity { model = ViewModelProvider(it)[ParentViewModel::class.java] }
        // Both apps' icons must be fetched and decoded, keyed as id:pkg.
        until { model!!.iconCache.keys.toSet() == setOf("a:org.example.video", "a:org.example.chat") }
    }
}
