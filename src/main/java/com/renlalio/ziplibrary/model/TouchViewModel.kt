/*
 * Holds a single observable Boolean, removeView, and contains no logic.
 */
package com.renlalio.ziplibrary.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TouchViewModel : ViewModel() {
    val removeView = MutableLiveData<Boolean>()

}
