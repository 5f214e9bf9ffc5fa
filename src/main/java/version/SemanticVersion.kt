package version

/** A "major.minor.patch" version with an optional description after a dash. */
data class SemanticVersion(val major: Int, val minor: Int, val patch: Int, val description: String)
