package types

/** The finder's first screen: the full map or the venue list. */
enum class FragmentTypes { FULL_MAP, BROWSE_PUBS }
