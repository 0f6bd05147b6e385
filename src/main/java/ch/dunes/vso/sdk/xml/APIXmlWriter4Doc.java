/*
 * Extends the API XML with one finder element per finder, written after the scripting API through
 * the appendModuleContent hook. Each finder lists its visible properties, its relations with
 * module-qualified types and cardinality, and its events. Gauges carry their range, unit and
 * format, and triggers carry their properties. Unlike the type pass of the base writer, hidden
 * finders and enumeration finders are included here too.
 */
package ch.dunes.vso.sdk.xml;

import ch.dunes.vso.sdk.SDKFinder;
import ch.dunes.vso.sdk.SDKFinderRelation;
import ch.dunes.vso.sdk.SDKModuleDescription;
import ch.dunes.vso.sdk.api.SDKFinderProperty;
import ch.dunes.vso.sdk.policy.SDKFinderEvent;
import ch.dunes.vso.sdk.policy.SDKFinderGauge;
import ch.dunes.vso.sdk.policy.SDKFinderTrigger;
import ch.dunes.vso.sdk.policy.SDKTriggerProperty;

/**
 * The API XML for the plug-in documentation: besides the scripting API, each finder with its
 * properties, relations, triggers and gauges:
 *
 * <pre>
 * &lt;finder type="module:type" kind="" script-object="" url=""&gt;
 *   &lt;description/&gt;
 *   &lt;property name="" display-name=""/&gt;
 *   &lt;relation name="" type="module:type" cardinality="to-one|to-many"/&gt;
 *   &lt;trigger name=""&gt;&lt;description/&gt;&lt;trigger-property name="" type="" display-name=""&gt;&lt;description/&gt;&lt;/trigger-property&gt;&lt;/trigger&gt;
 *   &lt;gauge name="" min-value="" max-value="" unit="" format=""&gt;&lt;description/&gt;&lt;/gauge&gt;
 * &lt;/finder&gt;
 * </pre>
 */
public class APIXmlWriter4Doc extends APIXmlWriter {

	public APIXmlWriter4Doc(SDKModuleDescription module) {
		super(module);
	}

	@Override
	protected void appendModuleContent(StringBuilder xml) {
		// Goes over every finder, hidden or not and enumerations included.
		for (Object o : module.getFindersDescrptions()) {
			SDKFinder finder = (SDKFinder) o;
			xml.append("<finder").append(attribute("type", finder.getFullType())).append(attribute("kind", finder.getKind()))
					.append(attribute("script-object", finder.getLinkedScriptClass())).append(attribute("url", finder.getExternalUrl())).append(">\n");
			element(xml, "description", finder.getDescription());
			for (SDKFinderProperty property : finder.getFinderProperties()) {
				// Hidden properties are left out; the others are written with only their name and
				// display name.
				if (!property.isHidden()) {
					xml.append("<property").append(attribute("name", property.getAttributeName())).append(attribute("display-name", property.getDisplayName()))
							.append("/>\n");
				}
			}
			for (SDKFinderRelation relation : finder.getFinderRelations()) {
				// Relation types are prefixed with this module's name, so type "VM" in module "vc"
				// is written as "vc:VM"; any cardinality other than TO_ONE is written as
				// "to-many".
				xml.append("<relation").append(attribute("name", relation.getName())).append(attribute("type", module.getModuleName() + ":" + relation.getType()))
						.append(attribute("cardinality", relation.getCardinality() == SDKFinderRelation.TO_ONE ? "to-one" : "to-many")).append("/>\n");
			}
			for (SDKFinderEvent event : finder.getFinderEvents()) {
				appendEvent(xml, event);
			}
			xml.append("</finder>\n");
		}
	}

	private void appendEvent(StringBuilder xml, SDKFinderEvent event) {
		// Gauges are recognized by class. Any other event is written as a trigger element, and
		// only SDKFinderTrigger instances add trigger-property children.
		if (event instanceof SDKFinderGauge) {
			SDKFinderGauge gauge = (SDKFinderGauge) event;
			xml.append("<gauge").append(attribute("name", gauge.getName())).append(attribute("min-value", gauge.getMinValueString()))
					.append(attribute("max-value", gauge.getMaxValueString())).append(attribute("unit", gauge.getUnit())).append(attribute("format", gauge.getFormat()))
					.append(">\n");
			element(xml, "description", gauge.getDescription());
			xml.append("</gauge>\n");
		} else {
			xml.append("<trigger").append(attribute("name", event.getName())).append(">\n");
			element(xml, "description", event.getDescription());
			if (event instanceof SDKFinderTrigger) {
				for (SDKTriggerProperty property : ((SDKFinderTrigger) event).getTriggerProperties()) {
					xml.append("<trigger-property").append(attribute("name", property.getName())).append(attribute("type", property.getType()))
							.append(attribute("display-name", property.getDisplayName())).append(">\n");
					// The description is written as set, with no fallback to the display name as
					// in the client form.
					element(xml, "description", property.getDescription());
					xml.append("</trigger-property>\n");
				}
			}
			xml.append("</trigger>\n");
		}
	}
}
