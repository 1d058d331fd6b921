/*
 * Binds one device to the open callback, so invoking it opens that device.
 */
package com.velrera.parent.ui

import com.velrera.parent.PairedDevice

internal class OpenDeviceAction(
    private val onOpen: (PairedDevice) -> Unit,
    private val device: PairedDevice
) : () -> Unit {
    override fun invoke() {
        onOpen(device)
    }
}
