package com.velrera.core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

object Keys {
    /** The paired devices, as one JSON array. */
    val PAIRS = stringPreferencesKey("pairs")
}

/** The app's Preferences DataStore. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore("velrera")
