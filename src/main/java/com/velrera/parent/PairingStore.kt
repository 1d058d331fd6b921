/*
 * Stores the list of paired devices as one JSON array string under a single preferences DataStore
 * key. Readers either observe changes through flow or take one snapshot through load. add, update
 * and remove each load the current list, change a copy and save the whole array back.
 */
package com.velrera.parent

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.velrera.core.Keys
import com.velrera.core.dataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

object PairingStore {
    /**
     * Missing fields read as empty strings or zero, except port, which falls back to 44821.
     */
    fun fromJson(o: JSONObject) = PairedDevice(
        id = o.optString("id"), name = o.optString("name"), code = o.optString("code"),
        host = o.optString("host"), port = o.optInt("port", 44821), addedAt = o.optLong("addedAt")
    )

    private fun toJson(d: PairedDevice) = JSONObject()
        .put("id", d.id).put("name", d.name).put("code", d.code)
        .put("host", d.host).put("port", d.port).put("addedAt", d.addedAt)

    fun flow(context: Context): Flow<List<PairedDevice>> =
        context.dataStore.data.map { prefs ->
            val raw = prefs[Keys.PAIRS]
            // A missing or blank value and any unparseable JSON both give an empty list instead of
            // throwing, so stored text that cannot be parsed reads as no pairs.
            if (raw.isNullOrBlank()) emptyList()
            else try {
                JSONArray(raw).let { a -> (0 until a.length()).map { fromJson(a.getJSONObject(it)) } }
            } catch (_: Exception) { emptyList() }
        }

    suspend fun load(context: Context): List<PairedDevice> {
        // Takes only the first emission, the value stored right now, and does not keep observing.
        val raw = context.dataStore.data.first()[Keys.PAIRS]
        if (raw.isNullOrBlank()) return emptyList()
        return try { JSONArray(raw).let { a -> (0 until a.length()).map { fromJson(a.getJSONObject(it)) } } }
        catch (_: Exception) { emptyList() }
    }

    suspend fun save(context: Context, list: List<PairedDevice>) {
        // The whole stored array is overwritten, so the list passed in becomes the complete set of
        // pairs.
        val arr = JSONArray().apply { list.forEach { put(toJson(it)) } }
        context.dataStore.edit { it[Keys.PAIRS] = arr.toString() }
    }

    suspend fun add(context: Context, device: PairedDevice): List<PairedDevice> {
        // Any entry with the same id is dropped before appending, so a re-added device moves to
        // the end: [A, B] plus a new A gives [B, A'].
        val updated = load(context).filter { it.id != device.id } + device
        save(context, updated); return updated
    }

    suspend fun update(context: Context, device: PairedDevice): List<PairedDevice> {
        val updated = load(context).toMutableList()
        // Unlike add, a matching device keeps its position; with no match the device is appended.
        val i = updated.indexOfFirst { it.id == device.id }
        if (i >= 0) updated[i] = device else updated.add(device)
        save(context, updated); return updated
    }

    suspend fun remove(context: Context, id: String) {
        // An unknown id leaves the list unchanged, but it is still written back.
        save(context, load(context).filter { it.id != id })
    }
}
