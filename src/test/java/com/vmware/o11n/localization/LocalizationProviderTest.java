/*
 * Checks that LocalizationProvider extracts a workflow's texts as keyed properties and validates
 * locale resources against them. With no resources, validation reports the resource as missing.
 * With a default resource lacking one key and a French one holding a stray key, it reports three
 * problems in a fixed order. localeOf turns a resource file name into its locale, or null for a
 * file that isn't one.
 */
package com.vmware.o11n.localization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.Workflow;

import com.vmware.o11n.localization.error.LocalizationValidationProblem;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

public class LocalizationProviderTest {

	@Test
	void resourcesAreCheckedAgainstTheWorkflowTexts() {
		Workflow workflow = new Workflow("wf1");
		workflow.setName("Restart");
		workflow.setParameters(Arrays.asList(new ScriptModuleParameter(0, "host", "string", "The host")));
		Properties texts = LocalizationProvider.getTexts(workflow);
		assertEquals("Restart", texts.getProperty("workflow.name"));
		assertEquals("The host", texts.getProperty("input.host.description"));

		Map<String, Properties> resources = new TreeMap<String, Properties>();
		assertEquals("Missing localization resource", LocalizationProvider.validate("Restart", texts, resources).get(0).getShortDescription());

		Properties defaults = new Properties();
		defaults.putAll(texts);
		// Dropping workflow.description from the default resource is what yields the "Missing key"
		// problem.
		defaults.remove("workflow.description");
		Properties french = new Properties();
		french.setProperty("workflow.name", "Redemarrer");
		french.setProperty("old.key", "x");
		resources.put("default", defaults);
		// localeOf turns "messages_fr.properties" into "fr". The TreeMap keeps keys sorted, so
		// "default" precedes "fr".
		resources.put(LocalizationProvider.localeOf("messages_fr.properties"), french);

		List<LocalizationValidationProblem> problems = LocalizationProvider.validate("Restart", texts, resources);
		// Three problems: the key missing from default, a translation missing in fr, and fr's
		// old.key unknown to the workflow.
		assertEquals(3, problems.size());
		assertEquals("Missing key", problems.get(0).getShortDescription());
		assertEquals("fr", problems.get(1).getLocale());
		assertEquals("Missing translation", problems.get(1).getShortDescription());
		assertEquals("Unknown key", problems.get(2).getShortDescription());
		assertNull(LocalizationProvider.localeOf("notes.txt"));
	}
}
