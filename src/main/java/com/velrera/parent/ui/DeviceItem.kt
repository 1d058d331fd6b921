/*
 * Renders one row of a lazy device list: for an index it takes the paired device and its status
 * JSON from the view model. It wraps the open and remove callbacks in action objects and passes
 * them to DeviceCard.
 */
package com.velrera.parent.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.velrera.parent.PairedDevice
import com.velrera.parent.ParentViewModel

import org.json.JSONObject

internal class DeviceItem(
    private val items: List<PairedDevice>,
    private val vm: ParentViewModel,
    private val onOpen: (PairedDevice) -> Unit,
    private val confirmRemove: MutableState<PairedDevice?>
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        val d = items[index]
        val status: JSONObject? = vm.statuses[d.id]
        // Keyed on callback and device, so the same action object is kept across recompositions
        // until either changes.
        val open = remember(onOpen, d) { OpenDeviceAction(onOpen, d) }
        val remove = remember(d) { RemoveDeviceAction(d, confirmRemove) }
        DeviceCard(d, status, open, remove)
    }
}
