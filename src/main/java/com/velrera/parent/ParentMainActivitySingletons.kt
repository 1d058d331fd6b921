package com.velrera.parent

import androidx.compose.runtime.Composable
import com.velrera.parent.ui.VelreRaTheme

/**
 * 父端界面的 Compose 内容 lambda 单例。
 */
internal object ParentMainActivitySingletons {

    /** 父端应用的 Compose 入口。 */
    val appContent: @Composable () -> Unit = {
        App()
    }

    /** VelreRaTheme 包装后的入口 */
    val themedAppContent: @Composable () -> Unit = {
        VelreRaTheme(appContent)
    }
}
