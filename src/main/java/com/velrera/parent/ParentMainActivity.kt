package com.velrera.parent

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class ParentMainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is set after super.onCreate so the activity is initialised before composing.
        setContent { VelreRaTheme { ParentApp() } }
    }
}
