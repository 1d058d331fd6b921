/*
 * Holds fixed Compose UI fragments as stored lambdas, so each one is built once and passed as the
 * content of a button, dialog or icon slot instead of being written inline. Lambdas with a
 * RowScope receiver fit slots that lay out children in a row, such as button content. Lambdas
 * without a receiver fit plain () -> Unit slots.
 */
package com.velrera.parent.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the home screen's dialogs, buttons and device rows.
public object ComposableSingletons {
  public object HomeScreenKt {
    /**
     * Shows the same label as removeText but is a separate value, so editing one leaves the other
     * unchanged.
     */
    internal val confirmRemoveText: @Composable RowScope.() -> Unit = {
      Text("Remove")
    }

    internal val cancelText: @Composable RowScope.() -> Unit = {
      Text("Cancel")
    }

    /**
     * Has no RowScope receiver, so it fits slots typed () -> Unit rather than row content.
     */
    internal val removeDialogText: @Composable () -> Unit = {
      Text("The child keeps running; you just stop controlling it from here.")
    }

    /**
     * Passes "Refresh" as the content description, unlike the Add and Delete icons, which pass
     * null.
     */
    internal val refreshIcon: @Composable () -> Unit = {
      Icon(Icons.Filled.Refresh, "Refresh")
    }

    internal val updateText: @Composable RowScope.() -> Unit = {
      Text("Update")
    }

    /**
     * The 8.dp spacer keeps the icon and the label apart inside the row.
     */
    internal val addDeviceContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Filled.Add, null)
      Spacer(Modifier.width(8.dp))
      Text("Add device")
    }

    internal val openText: @Composable RowScope.() -> Unit = {
      Text("Open")
    }

    /**
     * Only the width is set here, to 16.dp.
     */
    internal val deleteIcon: @Composable RowScope.() -> Unit = {
      Icon(Icons.Filled.Delete, null, Modifier.width(16.dp))
    }

    internal val controlText: @Composable RowScope.() -> Unit = {
      Text("Control")
    }

    internal val removeText: @Composable RowScope.() -> Unit = {
      Text("Remove")
    }
  }
}
