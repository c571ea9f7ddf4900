/*
 * Holds the currently shown directory as observable data for the UI.
 */
package com.renlalio.ziplibrary.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.io.File

class DirViewModel : ViewModel() {
    val currentDir = MutableLiveData<File>()
}
