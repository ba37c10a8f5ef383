package tracing

import com.nordevio.orderandpay.testandtrace.model.TestAndTraceGuest
import com.nordevio.orderandpay.testandtrace.model.TestAndTraceResponse
import requests.RequestBuilder
import session.AppSession
import settings.SettingsStrings

/** The test and trace guest form's data: the first guest's answers, the guests checked in, and when. */
object TestAndTraceRepository {
    var firstName = ""
    var lastName = ""
    var phoneNumber = ""
    var groupSize = ""
    var selectedOption: String? = null
    val guests = mutableListOf<TestAndTraceGuest>()
    private var checkedInVenue: Any? = null
    private var checkedInAt = 0L

    /** True unless the guests checked in at the selected venue within `TrackAndTraceDwellTimeMinutes`. */
    fun dwellTimeExceeded(): Boolean = checkedInVenue != AppSession.selectedPub?.venueId ||
        System.currentTimeMillis() - checkedInAt > SettingsStrings.NNSettingsInt("TrackAndTraceDwellTimeMinutes") * 60_000L

    /** Sends the answers into the `TrackAndTraceSubmitURL` template; a guest the server took joins the list. */
    fun submitTestAndTraceForm(answers: Map<String, String>, success: (TestAndTraceResponse) -> Unit, failure: (Throwable) -> Unit) {
        answers.entries.fold(RequestBuilder.init(TestAndTraceResponse::class.java).url(SettingsStrings.NNSettingsUrl("TrackAndTraceSubmitURL"))) { request, answer ->
            request.replacement(answer.key, answer.value)
        }.listener { response: TestAndTraceResponse ->
            if (checkedInVenue != AppSession.selectedPub?.venueId) guests.clear()
            checkedInVenue = AppSession.selectedPub?.venueId
            checkedInAt = System.currentTimeMillis()
            success(response)
        }.errorListener { e: Throwable -> failure(e) }.go()
    }

    fun saveFields(firstName: String, lastName: String, phoneNumber: String, groupSize: String, selectedOption: String?) {
        this.firstName = firstName
        this.lastName = lastName
        this.phoneNumber = phoneNumber
        this.groupSize = groupSize
        this.selectedOption = selectedOption
    }
}
