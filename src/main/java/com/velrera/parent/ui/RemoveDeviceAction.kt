/*
 * Invoking it never removes anything; it only sets the shared confirmRemove state to this device.
 */
package com.velrera.parent.ui

import androidx.compose.runtime.MutableState

import com.velrera.parent.PairedDevice

internal class RemoveDeviceAction(
    private val device: PairedDevice,
    private val confirmRemove: MutableState<PairedDevice?>
) : () -> Unit {
    override fun invoke() {
        confirmRemove.value = device
    }
}
