package steps

/** A page that opens a run of pages; it knows how many to go back to return where it started. */
interface MultiStep {
    var numberOfSteps: Int
}
