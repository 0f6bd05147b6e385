/*
 * Covers workflow structure and its upkeep: inserting items under free names, links between items
 * held by name and cleared when an item is removed, script generated from switch and decision
 * conditions, uniqueness of variable names, and WorkflowHelper rewriting or clearing bindings when
 * a variable or composite field is renamed or deleted. newWorkflow() gives an empty, initialized
 * workflow, and each test builds its own.
 */
package ch.dunes.model.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.gui.editor.CompositeTypeChangeProcessor;
import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.CompositeTypeDefinition.FieldDefinition;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class WorkflowTest {

	private static Workflow newWorkflow() {
		Workflow workflow = new Workflow(null, "wf");
		workflow.initWorkflowContent();
		return workflow;
	}

	@Test
	void insertedItemsGetFreeNamesAndJoinTheWorkflow() {
		Workflow workflow = newWorkflow();
		WorkflowItemEnd end = new WorkflowItemEnd();
		// Items are named "item" plus the lowest free number. Inserting the same copy twice adds
		// it only once, so the size is 3. The clone gets a new name, item2.
		workflow.insertWorkflowItem(end);
		WorkflowItemTask task = new WorkflowItemTask();
		workflow.insertWorkflowItem(task);
		WorkflowItemTask copy = (WorkflowItemTask) task.clone();
		workflow.insertWorkflowItem(copy);
		workflow.insertWorkflowItem(copy);

		assertEquals("item0", end.getName());
		assertEquals("item1", task.getName());
		assertEquals("item2", copy.getName());
		assertEquals(3, workflow.getWorkflowItems().size());
		assertSame(workflow, copy.getWorkflow());
		assertSame(task, workflow.findItemWithName("item1"));

		workflow.removeWorkflowItem(end);
		// Once item0 is removed, its name is free again. The new item reuses it and is appended at
		// the end, at index 2.
		workflow.insertWorkflowItem(new WorkflowItemEnd());
		assertEquals("item0", workflow.getWorkflowItems().get(2).getName());
	}

	@Test
	void itemsAreLinkedByNameAndRemovingAnItemDropsTheLinksToIt() {
		Workflow workflow = newWorkflow();
		WorkflowItemGenericCondition decision = new WorkflowItemGenericCondition();
		WorkflowItemTask task = new WorkflowItemTask();
		WorkflowItemEnd end = new WorkflowItemEnd();
		WorkflowItemSwitch switchItem = new WorkflowItemSwitch();
		for (WorkflowItem item : new WorkflowItem[] { decision, task, end, switchItem }) {
			workflow.insertWorkflowItem(item);
		}
		// The root and the default error handler are both stored as item names.
		workflow.setRootItemName(decision.getName());
		workflow.setDefaultErrorHandlerItemName(end.getName());
		decision.setOutItem(task);
		decision.setAltOutItem(end);
		task.setOutItem(switchItem);
		task.setCatchItem(end);
		ConditionElement condition = switchItem.addEmptyCondition();
		// A switch condition is connected to its target by the condition's id and the item's name.
		switchItem.connectOutItem(condition.getId(), end.getName());

		assertSame(decision, workflow.getRootWorkflowItem());
		assertSame(end, decision.getAltOutItem());
		assertEquals(end.getName(), task.getCatchName());
		assertTrue(task.isExceptionCatched());
		assertSame(switchItem, task.getOutItem());

		// Removing end clears every reference to its name: the alternative out, the catch (so
		// isExceptionCatched becomes false), the switch condition's label, the default error
		// handler and the item's own workflow. The link from decision to task stays.
		workflow.removeWorkflowItem(end);

		assertNull(decision.getAltOutName());
		assertNull(task.getCatchName());
		assertFalse(task.isExceptionCatched());
		assertEquals("", condition.getConditionLabel());
		assertNull(workflow.getDefaultErrorHandlerItemName());
		assertNull(end.getWorkflow());
		assertSame(task, decision.getOutItem());

		// Removing the root item also clears the root.
		workflow.removeWorkflowItem(decision);
		assertNull(workflow.getRootWorkflowItem());
	}

	@Test
	void switchCasesGetIdsAndTheDefaultCaseIsKeptApart() {
		WorkflowItemSwitch switchItem = new WorkflowItemSwitch();
		// The default case takes id 1, so the conditions that follow get ids 2 and 3.
		switchItem.addDefaultCase();
		ConditionElement first = switchItem.addEmptyCondition();
		ConditionElement second = switchItem.addEmptyCondition();
		second.setVariable("count");
		second.setType("number");
		// For a number, comparator "2" is index 2 of the possible comparisons, "greater than", and
		// generates count > 5.
		second.setComparator("2");
		second.setComparison("5");

		assertEquals(2, first.getId());
		assertEquals(3, second.getId());
		// The disconnected condition is the first one with no target, here id 2.
		assertSame(first, switchItem.getDisconnectedCondition());
		assertEquals(1, switchItem.connectDefaultOutItem("item9"));
		switchItem.connectOutItem(3, "item4");
		switchItem.connectOutItem(2, "item5");
		assertNull(switchItem.getDisconnectedCondition());
		assertTrue(first.isEmpty());
		// Conditions are generated in id order, an empty condition becomes if (false), and the
		// default case is the final return.
		assertEquals("if (false) {\n\treturn \"item5\";\n}\nif ((count > 5)) {\n\treturn \"item4\";\n}\nreturn \"item9\";",
				switchItem.generateScript());

		ConditionElement added = new ConditionElement();
		// setConditions drops the default case and gives the new condition the next free id, 4.
		switchItem.setConditions(java.util.Arrays.asList(second, added));
		assertEquals(4, added.getId());
		assertFalse(switchItem.hasDefaultCase());
	}

	@Test
	void conditionsGiveTheScriptOfTheirComparator() {
		WorkflowItemGenericCondition decision = new WorkflowItemGenericCondition();
		// With no conditions a decision returns false.
		assertEquals("return false;", decision.generateScript());
		// Each row holds type, variable, comparator, comparison and expected expression. The
		// string "contains" comparator checks for null and escapes the quote. For an SDK type the
		// comparator names a property that is compared with the value. Properties comparator "1"
		// is a null check.
		String[][] cases = { { "string", "name", "2", "a\"b", "(name != null && name.indexOf(\"a\\\"b\") != -1)" },
				{ "boolean", "done", "1", null, "(done == false)" },
				{ "VC:VirtualMachine", "vm", "state", "poweredOn", "(vm != null && vm.state == \"poweredOn\")" },
				{ "Properties", "props", "1", null, "(props == null)" } };
		for (String[] each : cases) {
			ConditionElement condition = new ConditionElement();
			condition.setType(each[0]);
			condition.setVariable(each[1]);
			condition.setComparator(each[2]);
			condition.setComparison(each[3]);
			decision.setConditions(Collections.singletonList(condition));
			assertEquals("return " + each[4] + ";", decision.generateScript(), each[0]);
		}
		assertEquals("greater than", ConditionElement.getPossibleComparison("number")[2]);
	}

	@Test
	void variableNamesAreUniqueAcrossInputsOutputsAndAttributes() {
		Workflow workflow = newWorkflow();
		ScriptModuleParameter input = new ScriptModuleParameter("vm", "string");
		workflow.getParameters().add(input);
		workflow.getOutParameters().add(new ScriptModuleParameter("result", "string"));
		workflow.getAttributes().add(new Attribute("errorCode", "string"));

		// A name already used by an input, an output or an attribute is refused, ignoring case
		// ("VM" against "vm"). Passing the parameter itself excludes it from the check.
		assertFalse(workflow.checkDuplicateParameterName(null, "VM"));
		assertFalse(workflow.checkDuplicateParameterName(null, "result"));
		assertFalse(workflow.checkDuplicateParameterName(null, "errorCode"));
		assertTrue(workflow.checkDuplicateParameterName(input, "vm"));
		assertTrue(workflow.checkDuplicateParameterName(null, "other"));
	}

	@Test
	void renamedOrRemovedVariablesAreFollowedByTheirBindings() {
		Workflow workflow = newWorkflow();
		WorkflowItemTask task = new WorkflowItemTask();
		task.addInBinding(new BindingElement("in", "count", "number"));
		task.addOutBinding(new BindingElement("out", "point.x", "number"));
		task.setExceptionBindingName("count");
		workflow.insertWorkflowItem(task);
		WorkflowItemGenericCondition decision = new WorkflowItemGenericCondition();
		ConditionElement condition = new ConditionElement();
		condition.setVariable("count");
		decision.addCondition(condition);
		workflow.insertWorkflowItem(decision);

		// The arguments are the new variable, then the old one. The in-binding, the exception
		// binding and the condition variable all move from count to total.
		WorkflowHelper.changeParameterBindings(workflow, new Attribute("total", "number"), new Attribute("count",
				"number"), null);
		assertEquals("total", task.getInBinding().get(0).getExportName());
		assertEquals("total", task.getExceptionBindingName());
		assertEquals("total", condition.getVariable());

		// The field map renames x to abscissa while point becomes where, so "point.x" becomes
		// "where.abscissa".
		WorkflowHelper.changeParameterBindings(workflow, new Attribute("where", "CompositeType(x:number,y:number):Point"),
				new Attribute("point", "CompositeType(x:number,y:number):Point"), Collections.singletonMap("x", "abscissa"));
		assertEquals("where.abscissa", task.getOutBinding().get(0).getExportName());

		// Deleting total clears every reference to it to null and leaves bindings to other
		// variables unchanged.
		WorkflowHelper.deleteParameterBindings(workflow, new Attribute("total", "number"));
		assertNull(task.getInBinding().get(0).getExportName());
		assertNull(task.getExceptionBindingName());
		assertNull(condition.getVariable());
		assertEquals("where.abscissa", task.getOutBinding().get(0).getExportName());

		// no field changes given: the fields stay, bound to the renamed variable
		WorkflowHelper.changeParameterBindings(workflow, new Attribute("place", "CompositeType(abscissa:number,y:number):Point"),
				new Attribute("where", "CompositeType(abscissa:number,y:number):Point"), null);
		assertEquals("place.abscissa", task.getOutBinding().get(0).getExportName());
	}

	@Test
	void fieldsRenamedTwiceOrRenamedThenRemovedAreFollowedByTheirBindings() {
		Workflow workflow = newWorkflow();
		WorkflowItemTask task = new WorkflowItemTask();
		task.addOutBinding(new BindingElement("x", "point.x", "number"));
		task.addOutBinding(new BindingElement("y", "point.y", "number"));
		workflow.insertWorkflowItem(task);
		String type = "CompositeType(x:number,y:number):Point";
		// the field changes as the attribute's type editor reports them
		CompositeTypeChangeProcessor changes = new CompositeTypeChangeProcessor();
		changes.init(type);
		changes.updateField(new FieldDefinition("number", "x"), new FieldDefinition("number", "a"));
		changes.updateField(new FieldDefinition("number", "a"), new FieldDefinition("number", "abscissa"));
		changes.updateField(new FieldDefinition("number", "y"), new FieldDefinition("number", "b"));
		changes.removeField(new FieldDefinition("number", "b"));

		// "point.x" follows the rename to "point.abscissa", and the binding to the removed field y
		// is cleared.
		WorkflowHelper.changeParameterBindings(workflow, new Attribute("point", "CompositeType(abscissa:number):Point"),
				new Attribute("point", type), changes.getChanges());
		assertEquals("point.abscissa", task.getOutBinding().get(0).getExportName());
		assertNull(task.getOutBinding().get(1).getExportName());
	}
}
