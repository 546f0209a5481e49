/*
 * Wraps one shared Gson instance to parse JSON into a class or generic Type, and to turn objects
 * into JSON.
 */
package best.hh.musicplayerapp.util

import com.google.gson.Gson
import java.lang.reflect.Type

class JsonUtil {
    companion object {
        private val gson = Gson()

        fun <T> getDtoFromJson(json: String, classOfT: Class<T>): T = gson.fromJson(json, classOfT)

        fun getToJson(obj: Any): String = gson.toJson(obj)

        fun <T> getFromJson(json: String?, typeOfT: Type): T = gson.fromJson(json, typeOfT)
    }
}
