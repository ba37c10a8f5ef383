package com.cyrolor.framework.nnsettings.qa.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/** The QA environments (the setting `QAEnvironments`): each points the app at its own settings. */
class Environments : ArrayList<Environments.Environment>() {
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Environment {
        var environmentId = ""
        var environmentName = ""
        var settingsUrl = ""
    }
}
