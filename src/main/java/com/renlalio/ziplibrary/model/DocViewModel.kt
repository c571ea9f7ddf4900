/*
 * Declares an empty ViewModel that holds no state and has no methods yet.
 */
package com.renlalio.ziplibrary.model

import androidx.lifecycle.ViewModel

class DocViewModel : ViewModel() {
}
