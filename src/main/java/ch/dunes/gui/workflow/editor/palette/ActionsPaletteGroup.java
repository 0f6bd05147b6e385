/*
 * Builds the actions palette by asking the server factory for ScriptModule objects whose name
 * matches a wildcard pattern. Each result becomes a task item wrapped in a TaskFigure prototype,
 * with a palette element titled by the task's display name.
 */
package ch.dunes.gui.workflow.editor.palette;

import ch.dunes.gui.workflow.editor.plugin.ActionCreatorHelper;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.util.StringUtil;

import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.TaskFigure;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElement;

import java.util.ArrayList;
import java.util.List;

public class ActionsPaletteGroup extends WorkflowsPaletteGroup {

	public ActionsPaletteGroup(IVSOFactory factory) {
		super(factory);
	}

	@Override
	public List<PaletteElement> findAll(String input) {
		ArrayList<PaletteElement> found = new ArrayList<PaletteElement>();

		String value = "";
		// For input "net" the pattern is "*net*". Null or empty input gives "*", which lists every
		// module.
		if (input != null && input.length() > 0) {
			value = "*" + input + "*";
		} else {
			value = "*";
		}

		QueryExpressionLike filter = new QueryExpressionLike("name", value);
		DunesQuery findWorklowsByName = new DunesQuery(filter);

		DunesQueryResult result = null;
		try {
			result = factory.findForQuery("ScriptModule", findWorklowsByName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		for (Object obj : result.getElements()) {
			WorkflowItemTask wi = ActionCreatorHelper.createTask(null, (ScriptModule) obj);

			Figure figurePrototype = new TaskFigure(wi);
			PaletteElement el = new PaletteElement(wi.getDisplayName(), figurePrototype);
			// The tooltip text is the module name, a newline, and then the description, or nothing
			// when the description is blank.
			el.setDescription(wi.getScriptModuleName() + "\n"
					+ (StringUtil.isBlank(wi.getDescription()) ? "" : wi.getDescription()));
			found.add(el);
		}
		return found;
	}	
}
