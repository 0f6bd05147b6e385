/*
 * Finds the Library category among the root template categories and creates a template there,
 * answering its name dialog. It gives the template an attribute and a scheduled item, exports it
 * to a file in a temporary directory, deletes it, and imports that file. Through the server's
 * factory it checks that the same id comes back under the library. It then applies the template
 * through a wizard whose name field is replaced, finds the new policy by that name, and exports
 * the policy as a template, reading the file back with the XML reader. Every modal step follows
 * the same order: DialogAnswer.next first, then the action on the event thread.
 */
package ch.dunes.vso.app.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.gui.application.Application;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyItemSchedule;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.PolicyTriggerEventDescriptor;
import ch.dunes.model.dunes.xml.XmlPolicyContentReader;
import ch.dunes.standin.StandInFactory;
import ch.dunes.util.RecurrencePattern;
import ch.dunes.vso.app.MainWindowHarness;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.app.util.PolicyFileManager;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * In the main window: a template is added to the library, given its
 * content, exported to a .policy file, deleted and imported back; a policy is then created from
 * it, and that policy exported as a template.
 */
class PolicyTemplateJobsTest {

    @Test
    void newExportDeleteImportAndApply() throws Exception {
        VSOApplicationFrame frame = MainWindowHarness.open();
        ViewerPane pane = frame.getViewerPane();
        StandInFactory server = MainWindowHarness.server().getFactory();
        String name = "Tpl-" + UUID.randomUUID();
        File dir = Files.createTempDirectory("templates").toFile();
        // If several root categories are named Library, the last one wins. If none is, library
        // stays null and library.getId() below throws.
        PolicyTemplateCategory library = null;
        for (Object category : frame.getServerDunesObject().getRootPolicyTemplateCategorys()) {
            if ("Library".equals(((PolicyTemplateCategory) category).getName())) {
                library = (PolicyTemplateCategory) category;
            }
        }
        select(pane, library);
        Controller_PolicyTemplateCategory categories = (Controller_PolicyTemplateCategory) pane.getCurrentViewerController();

        // The preference is switched off only around the create action. The finally block puts the
        // old value back even if the action throws.
        String autoEdit = Application.getDefaultApplication().getPreference("AUTO_EDIT_NEW_CREATED");
        Application.getDefaultApplication().setPreference("AUTO_EDIT_NEW_CREATED", "false");
        try {
            DialogAnswer.next(DialogAnswer.name(name));
            DialogAnswer.onEdt(() -> categories.action_newPolicyTemplate.actionPerformed(null));
        } finally {
            Application.getDefaultApplication().setPreference("AUTO_EDIT_NEW_CREATED", autoEdit);
        }
        // The create action is expected to leave the new template selected. That selection is the
        // only way the test gets hold of it.
        PolicyTemplate template = (PolicyTemplate) pane.getSelection().getObject();
        assertEquals(name, template.getName());
        template.addAttributes(new Attribute("host", "string", "db01"));
        // The item fires at the second marks 00 and 30, and its OnExecute script uses the host
        // attribute added just above.
        PolicyItemSchedule item = new PolicyItemSchedule("beat", new RecurrencePattern("00,30", "every-minutes"));
        PolicyTriggerEventDescriptor beat = new PolicyTriggerEventDescriptor("OnExecute");
        beat.setScript("System.log('beat of ' + host);");
        item.addEvent(beat);
        template.addPolicyItem(item);
        // The content is saved before the export so that the exported file carries the attribute
        // and the item.
        template.savePolicyContent();

        // export, delete, import back into the library: the same template, with its content
        select(pane, template);
        Controller_PolicyTemplate templates = (Controller_PolicyTemplate) pane.getCurrentViewerController();
        File file = new File(dir, "beat.policy");
        // The answer picks the file in the export's chooser. The only check made on the written
        // file is that it is not empty.
        DialogAnswer.next(DialogAnswer.file(file));
        DialogAnswer.onEdt(() -> templates.action_exportPolicyTemplate.actionPerformed(null));
        assertTrue(file.length() > 0);
        // press matches a dialog with a Delete button and no file chooser, so the export's chooser
        // cannot be taken for the confirmation.
        DialogAnswer.next(DialogAnswer.press("Delete"));
        DialogAnswer.onEdt(() -> templates.action_deleteThis.actionPerformed(null));
        assertNull(server.findDunesObjectForId("PolicyTemplate", template.getId()));

        select(pane, library);
        DialogAnswer.next(DialogAnswer.file(file));
        DialogAnswer.onEdt(() -> categories.action_importPolicyTemplate.actionPerformed(null));
        // The import is expected to keep the template's id, so the original id is looked up, and
        // the template's category must be the library.
        PolicyTemplate imported = (PolicyTemplate) server.findDunesObjectForId("PolicyTemplate", template.getId());
        assertEquals(library.getId(), imported.getPolicyTemplateCategory().getId());
        imported.invalidate();
        assertEquals("beat", imported.getPolicyItems().get(0).getTag());

        // a policy from the template, its name typed in the wizard
        String policyName = "From-" + name;
        // replace matches a field whose text equals the template's name, so the wizard is expected
        // to prefill that name. The field gets policyName before Finish is pressed.
        DialogAnswer.next(DialogAnswer.replace(name, policyName, "Finish"));
        PolicyTemplate chosen = (PolicyTemplate) pane.getSelection().getObject();
        DialogAnswer.onEdt(() -> Action_ApplyPolicyTemplate.applyPolicyTemplate(pane, chosen, false));
        // The result of applying is polled rather than asserted once: the selection must become a
        // Policy shown by a policy controller.
        DialogAnswer.waitFor(() -> pane.getSelection().getObject() instanceof Policy
                && pane.getCurrentViewerController() instanceof Controller_Policy);
        // The policy is found by name among all policies on the server. If several match, the last
        // one wins; if none does, policy stays null and invalidate throws.
        Policy policy = null;
        for (Policy each : server.getAllPolicies()) {
            if (policyName.equals(each.getName())) {
                policy = each;
            }
        }
        policy.invalidate();
        // The attribute value and the item tag carried over from the template show that applying
        // it copied its content.
        assertEquals("db01", policy.getAttributes().get(0).getStringValue());
        assertEquals("beat", policy.getPolicyItems().get(0).getTag());

        // the policy exported as a template
        Controller_Policy policies = (Controller_Policy) pane.getCurrentViewerController();
        File exported = new File(dir, "from.policy");
        DialogAnswer.next(DialogAnswer.file(exported));
        DialogAnswer.onEdt(() -> policies.action_exportAsPolicyTemplate.actionPerformed(null));
        // readContent must run before getContentAsString. The XML reader then rebuilds a template
        // from the exported file.
        PolicyFileManager read = new PolicyFileManager(exported.getAbsolutePath());
        read.readContent();
        PolicyTemplate asTemplate = new XmlPolicyContentReader().readFromXml(read.getContentAsString());
        assertEquals(policyName, asTemplate.getName());
        assertEquals("beat", asTemplate.getPolicyItems().get(0).getTag());
    }

    /**
     * The same "policytemplate" view name is used to select both the category and the template.
     */
    private static void select(ViewerPane pane, Object element) throws Exception {
        DialogAnswer.onEdt(() -> pane.setSelection(new ViewerSelection("policytemplate", element)));
    }
}
