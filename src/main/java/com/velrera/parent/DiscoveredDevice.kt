/*
 * Holds the name, id and IP address of one discovered device.
 */
package com.velrera.parent

data class DiscoveredDevice(val name: String, val id: String, val ip: String)
