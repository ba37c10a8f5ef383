package da

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper

/** The app's one Jackson mapper; the Application configures it at start. */
object ObjectMapperProvider {

    private val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    @JvmStatic
    fun get(): ObjectMapper = mapper
}
