package tracing

/** The test and trace guest form's data; its screens (package testandtrace) are not in the build yet. */
object TestAndTraceRepository {
    fun dwellTimeExceeded(): Boolean = TODO("the test and trace screens (testandtrace/*) are not in the build")
}
