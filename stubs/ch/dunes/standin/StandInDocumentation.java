// Stand-in for the orchestration server: its workflow documentation plug-in and the two workflows of the library that run it, writing a workflow's or a folder's documentation as a PDF file.
package ch.dunes.standin;

import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.dunes.DunesObjectContent;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenAttributeStack;
import ch.dunes.model.workflow.XmlWorkflowContentWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The documentation plug-in: its module, and the folder "Workflow documentation" of the library
 * with the workflows "Get documentation for workflow" (input <code>workflow</code>) and "Get
 * documentation for workflow category" (input <code>workflowCategory</code>), each with one task
 * that writes the documentation into the output <code>result</code>, a PDF attachment. The
 * stand-in runs no scripts: the run engine has the task done here. The documentation lists, for
 * each workflow (of the folder and its sub folders), its version, description, inputs, outputs,
 * attributes and items.
 */
class StandInDocumentation {

    static final String MODULE_NAME = "Workflow documentation";
    static final String FOR_WORKFLOW = "Get documentation for workflow";
    static final String FOR_CATEGORY = "Get documentation for workflow category";
    static final String RESULT = "result";

    /** A4, in points */
    private static final int PAGE_WIDTH = 595, PAGE_HEIGHT = 842, MARGIN = 50, LEADING = 14, LINE_LENGTH = 95;

    /** the ids of the documentation tasks */
    private final Set<String> tasks = new HashSet<String>();

    ModuleInfo moduleInfo() {
        ModuleInfo info = new ModuleInfo();
        info.setModuleName(MODULE_NAME);
        info.setModuleDisplayName(MODULE_NAME);
        info.setModuleVersion("1.0.0");
        info.setModuleDescription("Writes the documentation of a workflow or of a workflow folder as a PDF file.");
        return info;
    }

    /** Adds the folder and its two workflows to the library folder. */
    void install(StandInFactory factory, WorkflowCategory library) {
        WorkflowCategory folder = new WorkflowCategory(factory, null);
        folder.setName(MODULE_NAME);
        folder.setParentWorkflowCategory(library);
        factory.insertWorkflowCategory(folder);
        insertWorkflow(factory, folder, FOR_WORKFLOW, "workflow", "Workflow");
        insertWorkflow(factory, folder, FOR_CATEGORY, "workflowCategory", "WorkflowCategory");
    }

    private void insertWorkflow(StandInFactory factory, WorkflowCategory folder, String name, String input, String type) {
        Workflow workflow = new Workflow(factory, UUID.randomUUID().toString());
        workflow.setName(name);
        workflow.setDescription("Writes the documentation of the " + (type.equals("Workflow") ? "workflow" : "folder")
                + " given as a PDF file.");
        workflow.setVersion("1.0.0");
        workflow.setWorkflowCategory(folder);
        workflow.initWorkflowContent();
        workflow.setStartLocation(40, 50);
        workflow.getParameters().add(new ScriptModuleParameter(0, input, type, "What to document"));
        workflow.getOutParameters().add(new ScriptModuleParameter(0, RESULT, "MimeAttachment", "The documentation (PDF)"));
        WorkflowItemTask task = new WorkflowItemTask();
        task.setDisplayName("Write documentation");
        task.setScriptContent(RESULT + " = WorkflowDocumentation.write(" + input + ");");
        task.addInBinding(new BindingElement(input, input, type));
        task.addOutBinding(new BindingElement(RESULT, RESULT, "MimeAttachment"));
        task.setLocation(140, 50);
        workflow.insertWorkflowItem(task);
        WorkflowItemEnd end = new WorkflowItemEnd();
        end.setLocation(260, 50);
        workflow.insertWorkflowItem(end);
        task.setOutName(end.getName());
        workflow.setRootItemName(task.getName());
        tasks.add(workflow.getId() + "/" + task.getName());
        DunesObjectContent content = new DunesObjectContent(workflow.getId());
        content.setXmlContent(new XmlWorkflowContentWriter().getXmlContentFromWorkflow(workflow));
        factory.insertNewWorkflow(workflow, content, null);
    }

    /**
     * Does the item when it is a documentation task: the documentation of the workflow or folder
     * of its input becomes the output. False for any other item.
     */
    boolean perform(StandInFactory factory, Workflow workflow, WorkflowItem item, WorkflowTokenAttributeStack stack)
            throws Exception {
        if (!tasks.contains(workflow.getId() + "/" + item.getName())) {
            return false;
        }
        BindingElement input = item.getInBinding().iterator().next();
        Object documented = TypeConverter.getSharedConverter().toObject(input.getType(), value(stack, input.getExportName()), factory);
        if (documented == null) {
            throw new IllegalArgumentException("Nothing to document: the input '" + input.getExportName() + "' is not set");
        }
        List<String[]> lines = new ArrayList<String[]>();
        String name;
        if (documented instanceof WorkflowCategory) {
            name = ((WorkflowCategory) documented).getName();
            document(factory, (WorkflowCategory) documented, lines);
        } else {
            name = ((Workflow) documented).getName();
            document((Workflow) documented, lines);
        }
        MimeAttachment attachment = new MimeAttachment();
        attachment.setName(name + ".pdf");
        attachment.setMimeType("application/pdf");
        attachment.setContent(pdf(lines));
        String text = TypeConverter.getSharedConverter().toString("MimeAttachment", attachment);
        for (WorkflowTokenAttribute attribute : stack.getWorkflowAttributes()) {
            if (attribute.getName().equals(RESULT)) {
                attribute.setValue(text);
            }
        }
        return true;
    }

    private static String value(WorkflowTokenAttributeStack stack, String name) {
        for (WorkflowTokenAttribute attribute : stack.getWorkflowAttributes()) {
            if (attribute.getName().equals(name)) {
                return attribute.getValue();
            }
        }
        return null;
    }

    private void document(StandInFactory factory, WorkflowCategory folder, List<String[]> lines) {
        lines.add(new String[] { "Folder " + folder.getName(), "bold" });
        for (Workflow workflow : factory.getWorkflows(folder)) {
            lines.add(new String[] { "" });
            document(workflow, lines);
        }
        for (WorkflowCategory child : factory.getWorkflowCategorys(folder)) {
            lines.add(new String[] { "" });
            document(factory, child, lines);
        }
    }

    private static void document(Workflow workflow, List<String[]> lines) {
        lines.add(new String[] { "Workflow " + workflow.getName(), "bold" });
        add(lines, "Version: " + workflow.getVersion());
        add(lines, "Description: " + (workflow.getDescription() == null ? "" : workflow.getDescription()));
        parameters(lines, "Inputs", workflow.getParameters());
        parameters(lines, "Outputs", workflow.getOutParameters());
        parameters(lines, "Attributes", workflow.getAttributes());
        lines.add(new String[] { "Items", "bold" });
        for (WorkflowItem item : workflow.getWorkflowItems()) {
            String kind = item.getClass().getSimpleName().replaceFirst("^WorkflowItem", "");
            add(lines, "  " + (item.getDisplayName() == null ? item.getName() : item.getDisplayName()) + " (" + kind + ")");
        }
    }

    private static void parameters(List<String[]> lines, String title, List<?> parameters) {
        lines.add(new String[] { title, "bold" });
        if (parameters.isEmpty()) {
            add(lines, "  none");
        }
        for (Object each : parameters) {
            IParameter parameter = (IParameter) each;
            String type = each instanceof Attribute ? ((Attribute) each).getTypeAsString() : parameter.getType();
            add(lines, "  " + parameter.getName() + " (" + type + ")"
                    + (parameter.getDescription() == null || parameter.getDescription().isEmpty() ? "" : ": " + parameter.getDescription()));
        }
    }

    /** Adds the text as lines short enough for the page. */
    private static void add(List<String[]> lines, String text) {
        while (text.length() > LINE_LENGTH) {
            lines.add(new String[] { text.substring(0, LINE_LENGTH) });
            text = "    " + text.substring(LINE_LENGTH);
        }
        lines.add(new String[] { text });
    }

    /** A PDF of the lines (a second element marks a bold one), as many pages as they take. */
    static byte[] pdf(List<String[]> lines) {
        int perPage = (PAGE_HEIGHT - 2 * MARGIN) / LEADING;
        List<String> pages = new ArrayList<String>();
        for (int first = 0; first < lines.size() || pages.isEmpty(); first += perPage) {
            StringBuilder stream = new StringBuilder("BT\n" + LEADING + " TL\n" + MARGIN + " " + (PAGE_HEIGHT - MARGIN) + " Td\n");
            for (String[] line : lines.subList(first, Math.min(lines.size(), first + perPage))) {
                stream.append(line.length > 1 ? "/F2" : "/F1").append(" 10 Tf (").append(escape(line[0])).append(") Tj T*\n");
            }
            pages.add(stream.append("ET\n").toString());
        }
        List<String> objects = new ArrayList<String>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(5 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT + "] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents "
                    + (6 + 2 * i) + " 0 R >>");
            byte[] content = pages.get(i).getBytes(StandardCharsets.ISO_8859_1);
            objects.add("<< /Length " + content.length + " >>\nstream\n" + pages.get(i) + "endstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    /** Latin-1 text, others as '?', with the string delimiters escaped. */
    private static String escape(String text) {
        StringBuilder result = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                result.append('\\');
            }
            result.append(c < 32 || c > 255 ? '?' : c);
        }
        return result.toString();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
