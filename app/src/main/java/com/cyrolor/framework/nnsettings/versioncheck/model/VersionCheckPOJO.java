package com.cyrolor.framework.nnsettings.versioncheck.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The version check's answer: 1 up to date, 2 an update is available, 3 an update is required;
 * with the lines of what the new version brings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionCheckPOJO
{
	@JsonProperty("result")
	public int result = 1;

	@JsonProperty("whatsNew")
	public List<String> whatsNew = new ArrayList<>();
}
