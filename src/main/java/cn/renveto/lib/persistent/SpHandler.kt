/*
 * Wraps one private SharedPreferences file for typed reads and writes. put picks the typed setter
 * by the value's runtime type, and a null value removes the key instead. Writes go through apply,
 * which commits asynchronously, and return the handler so calls can be chained. Each getter
 * catches a type mismatch and returns its default instead of throwing.
 */
package cn.renveto.lib.persistent

import android.content.Context
import android.content.SharedPreferences

class SpHandler(ctx: Context) {
    /**
     * Every handler in the app opens this same named file, so all instances see the same keys.
     */
    private val sp: SharedPreferences = ctx.getSharedPreferences(".default", Context.MODE_PRIVATE)

    fun put(key: String, value: Any?): SpHandler {
        if (value == null) {
            return remove(key)
        }
        // A value of any other type, such as Double, matches no branch, so an empty edit is
        // applied and nothing is stored.
        sp.edit().apply {
            when (value) {
                is Boolean -> {
                    putBoolean(key, value)
                }
                is Int -> {
                    putInt(key, value)
                }
                is Long -> {
                    putLong(key, value)
                }
                is Float -> {
                    putFloat(key, value)
                }
                is String -> {
                    putString(key, value)
                }
                is Set<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    putStringSet(key, value as MutableSet<String>)
                }

            }
        }.apply()
        return this
    }

    fun getBoolean(key: String, defValue: Boolean? = false): Boolean {
        // If the key holds another type, for example a String, the read throws ClassCastException
        // and the caller's default is returned, or false when that default is null.
        return try {
            sp.getBoolean(key, defValue ?: false)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            defValue ?: false
        }
    }

    fun getInt(key: String, defValue: Int? = 0): Int {
        return try {
            sp.getInt(key, defValue ?: 0)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            defValue ?: 0
        }
    }

    fun getLong(key: String, defValue: Long? = 0): Long {
        return try {
            sp.getLong(key, defValue ?: 0)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            defValue ?: 0
        }
    }

    fun getFloat(key: String, defValue: Float? = 0f): Float {
        return try {
            sp.getFloat(key, defValue ?: 0f)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            defValue ?: 0f
        }
    }

    fun getString(key: String, defValue: String? = null): String? {
        return try {
            sp.getString(key, defValue)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            defValue
        }
    }

    fun getStringSet(key: String, defValue: Set<String>? = null): Set<String>? {
        return try {
            sp.getStringSet(key, defValue)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            defValue
        }
    }

    fun contains(key: String): Boolean {
        return sp.contains(key)
    }

    fun remove(key: String): SpHandler {
        sp.edit().remove(key).apply()
        return this
    }

    /**
     * This removes every key in the file, including keys written by other handler instances.
     */
    fun clear() {
        sp.edit().clear().apply()
    }
}
