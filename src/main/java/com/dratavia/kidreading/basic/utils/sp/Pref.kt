package com.dratavia.kidreading.basic.utils.sp

import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property kept in the MMKV store named after the owner's simple name ("App"), under the property
 * name. A default is stored when the key is absent as the delegate is made, so a raw MMKV read
 * sees it too. Boolean and Long values by their default's type; a null default means a String.
 */
fun <T> pref(default: T? = null) = Pref(default)

class Pref<T>(private val default: T?) {

    operator fun provideDelegate(thisRef: Any, property: KProperty<*>): ReadWriteProperty<Any, T> {
        val mmkv = MMKV.mmkvWithID(thisRef.javaClass.simpleName)
        val key = property.name
        if (default != null && !mmkv.containsKey(key)) put(mmkv, key, default)
        return object : ReadWriteProperty<Any, T> {
            @Suppress("UNCHECKED_CAST")
            override fun getValue(thisRef: Any, property: KProperty<*>): T = when (default) {
                is Boolean -> mmkv.decodeBool(key, default)
                is Long -> mmkv.decodeLong(key, default)
                else -> mmkv.decodeString(key, default as String?)
            } as T

            override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = put(mmkv, key, value)
        }
    }

    private fun put(mmkv: MMKV, key: String, value: Any?) {
        when (value) {
            null -> mmkv.removeValueForKey(key)
            is Boolean -> mmkv.encode(key, value)
            is Long -> mmkv.encode(key, value)
            else -> mmkv.encode(key, value.toString())
        }
    }
}
