/*
 * Holds the parent app's state for the Compose screens. The paired list comes from PairingStore as
 * a StateFlow, and per-device status, usage, apps and icons live in snapshot maps keyed by device
 * id, so screens recompose when they change. Each action launches in viewModelScope and runs its
 * DeviceRepository calls through call, which turns a failure into notice instead of a thrown
 * exception.
 */
package com.velrera.parent

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * The parent's state. Every device call goes through DeviceRepository and PairingStore, and a
 * failure becomes a notice.
 */
class ParentViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = DeviceRepository()
    private val context get() = getApplication<Application>()

    /**
     * Started eagerly, so collection begins at creation; the list stays empty until the store
     * first emits.
     */
    val pairs: StateFlow<List<PairedDevice>> =
        PairingStore.flow(app).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val notice = MutableStateFlow<String?>(null)
    val statuses = mutableStateMapOf<String, JSONObject>()
    val usage = mutableStateMapOf<String, JSONObject>()
    val apps = mutableStateMapOf<String, JSONArray>()
    val iconCache = mutableStateMapOf<String, Bitmap>()
    /** What the pair screen's Connect found. */
    val found = mutableStateOf<DiscoveredDevice?>(null)

    fun clearNotice() {
        notice.value = null
    }

    /** Runs a device call; a failure becomes a notice and null. */
    private suspend fun <T> call(block: suspend () -> T): T? = try {
        block()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that a cancelled scope is not shown as an error.
        throw e
    } catch (e: Exception) {
        // A 401 from ParentClient arrives as "HTTP 401" and is shown as Wrong code. Other errors
        // show their message, or toString when they have none.
        notice.value = if (e.message == "HTTP 401") "Wrong code" else e.message ?: e.toString()
        null
    }

    fun refresh() = viewModelScope.launch {
        for (d in PairingStore.load(context)) {
            val s = call { repo.status(d) }
            // A failed status drops the entry, which both screens show as Offline.
            if (s != null) statuses[d.id] = s else statuses.remove(d.id)
        }
    }

    fun updateNames() = viewModelScope.launch {
        // A device whose handshake fails keeps its stored name, and the loop goes on with the next
        // one.
        for (d in PairingStore.load(context)) call { repo.handshake(d.host, d.port) }
            ?.let { PairingStore.update(context, d.copy(name = it.getString("name"))) }
    }

    fun remove(id: String) = viewModelScope.launch { PairingStore.remove(context, id) }

    fun connect(host: String, port: Int) = viewModelScope.launch {
        found.value = null
        // found is cleared first, so a blank host or a failed handshake leaves no earlier result
        // for the Pair button.
        if (host.isBlank()) notice.value = "Enter the host"
        else found.value = call { repo.handshake(host, port) }
            ?.let { DiscoveredDevice(it.getString("name"), it.getString("id"), host) }
    }

    /** Checks the code with one status call before the device is saved. */
    fun pair(dev: DiscoveredDevice, port: Int, code: String, onPaired: () -> Unit) = viewModelScope.launch {
        if (code.isBlank()) {
            notice.value = "Enter the code"
            return@launch
        }
        val d = PairedDevice(dev.id, dev.name, code, dev.ip, port)
        // A failing status returns from the coroutine before add, so a wrong code saves nothing.
        // On success the status is already cached for the home card.
        statuses[d.id] = call { repo.status(d) } ?: return@launch
        PairingStore.add(context, d)
        found.value = null
        onPaired()
    }

    /** Loads what the detail screen shows: the status, today's usage and the apps. */
    fun load(d: PairedDevice) = viewModelScope.launch {
        call { repo.status(d) }?.let { statuses[d.id] = it }
        // The date is yyyy-MM-dd in the default time zone, and Locale.US keeps the digits ASCII. A
        // failed call leaves that map's earlier value.
        call { repo.usage(d, SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())) }?.let { usage[d.id] = it }
        call { repo.apps(d) }?.let { apps[d.id] = it }
    }

    fun action(d: PairedDevice, action: String, extra: JSONObject? = null) = viewModelScope.launch {
        call { repo.action(d, action, extra) }?.let { statuses[d.id] = it }
    }

    fun setPolicy(d: PairedDevice, policy: JSONObject) = viewModelScope.launch {
        // Status is refetched after setPolicy so the cached policy is the one the child now
        // reports. If either call fails, the old status stays.
        call { repo.setPolicy(d, policy); repo.status(d) }?.let { statuses[d.id] = it }
    }

    fun toggleApp(d: PairedDevice, pkg: String, suspended: Boolean) = viewModelScope.launch {
        call { repo.toggleApp(d, pkg, suspended); repo.apps(d) }?.let { apps[d.id] = it }
    }

    /** Fetches an app's icon once and keeps it under AppIcon's key. */
    suspend fun icon(dev: PairedDevice, pkg: String) {
        // Uses the same id:pkg key as iconCache. This call is not wrapped in call, so an exception
        // from repo.icon reaches the caller. Bytes that do not decode give no entry, so a later
        // call tries again.
        val key = "${dev.id}:$pkg"
        if (key !in iconCache) repo.icon(dev, pkg)
            ?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.let { iconCache[key] = it }
    }
}
