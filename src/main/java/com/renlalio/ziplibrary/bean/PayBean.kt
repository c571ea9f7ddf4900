/*
 * An immutable payment record of user, grade, price and subject, compared field by field.
 */
package com.renlalio.ziplibrary.bean

data class PayBean(val userId:String,val grade:String,val price:Float,val subject:String)
