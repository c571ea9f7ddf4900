/*
 * Carries the outcome of one compress or extract call. Its fields can only be set from inside this
 * module.
 */
package com.renlalio.ziplibrary.compress

class ResultBean {
    companion object {
        const val SUCCESS = 0
        const val PASSWORD_ERROR = 10
        const val UNKNOWN_ERROR = 90
    }

    var isComplete = false
        internal set
    var isSuccess = false
        internal set
    var msg = ""
        internal set

    var errorCode = -1
        internal set
    val isPasswordError  get() = errorCode == PASSWORD_ERROR
}
