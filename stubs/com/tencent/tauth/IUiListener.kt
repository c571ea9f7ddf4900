// Stands in for the QQ sign-in SDK's result listener (com.tencent.tauth.IUiListener).
package com.tencent.tauth

interface IUiListener {
    fun onComplete(any: Any?)
    fun onError(error: UiError?)
    fun onCancel()
    fun onWarning(code: Int)
}
