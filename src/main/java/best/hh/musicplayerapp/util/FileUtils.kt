/*
 * Reads as many bytes as the stream reports available into one buffer, decodes them as UTF-8 and
 * closes the stream; an IOException yields an empty string instead of propagating.
 */
package best.hh.musicplayerapp.util

import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

class FileUtils {
    companion object {
        fun getJsonFromAsset(inputStream: InputStream): String {
            val json: String
            try {

                val size = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()
                json = String(buffer, Charset.forName("UTF-8"))

            } catch (ex: IOException) {
                ex.printStackTrace()
                return ""
            }

            return json
        }
    }
}
