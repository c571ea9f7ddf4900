// Stands in for the QQ sign-in SDK's error (com.tencent.tauth.UiError).
package com.tencent.tauth

class UiError(val errorMessage: String?)
