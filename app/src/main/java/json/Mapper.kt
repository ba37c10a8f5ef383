package json

import com.fasterxml.jackson.databind.ObjectMapper
import da.ObjectMapperProvider

/** The app's Jackson mapper, as the screens name it. */
object Mapper {
    @JvmStatic
    fun get(): ObjectMapper = ObjectMapperProvider.get()
}
