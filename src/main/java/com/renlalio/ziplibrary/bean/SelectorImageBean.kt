/*
 * Groups image FileBeans under a label, with one selection flag for the group.
 */
package com.renlalio.ziplibrary.bean

class SelectorImageBean(val label:String,val files:List<FileBean>) {
    var isSelector:Boolean = false
}
