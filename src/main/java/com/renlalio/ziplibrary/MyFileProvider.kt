/*
 * Subclasses FileProvider unchanged, serving content URIs as its parent does.
 */
package com.renlalio.ziplibrary

import androidx.core.content.FileProvider

class MyFileProvider : FileProvider()
