package core

object WSConstants {
    /** The ales listed for a pub: all of them, or those matching the selected ales. */
    enum class AleSearchType { UNREFINED, REFINED }
}
