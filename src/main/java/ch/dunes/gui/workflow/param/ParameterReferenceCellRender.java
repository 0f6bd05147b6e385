/*
 * Renders each row of a JTree holding parameter, binding, type-qualifier-value and exception
 * nodes, using one reused panel of three icon labels and three text labels. For each row it picks
 * icons and texts from the node's class and fields, writes them into the labels and returns the
 * same panel. Because the panel is shared by every row, each call must set every label's text,
 * icon and color, or the previous row's values would show.
 */
package ch.dunes.gui.workflow.param;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemInput;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemSubElements;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class ParameterReferenceCellRender extends JPanel implements TreeCellRenderer {

	private static final long serialVersionUID = 1L;

	public static Icon icon_parameterInput = UIUtils.getIconImage(ParameterReferenceCellRender.class,"/ch/dunes/gui/graphics/icons/input_16x16.png");

	public static Icon icon_parameterOutput = UIUtils.getIconImage(ParameterReferenceCellRender.class,"/ch/dunes/gui/graphics/icons/output_16x16.png");
	
	public static Icon icon_parameterAttribute = UIUtils.getIconImage(ParameterReferenceCellRender.class,"/ch/dunes/gui/graphics/icons/attribute_16x16.png");
	public static Icon icon_bindingInput = UIUtils.getIconImage(ParameterReferenceCellRender.class,"Binding-In-12x12.png");
	public static Icon icon_bindingOutput = UIUtils.getIconImage(ParameterReferenceCellRender.class,"Binding-Out-12x12.png");
	public static Icon icon_itemInteraction = UIUtils.getIconImage(ParameterReferenceCellRender.class,"Item-Interaction-12x12.png");
	public static Icon icon_itemCondition = UIUtils.getIconImage(ParameterReferenceCellRender.class, "Item-Condition-12x12.png");
	public static Icon icon_itemLink = UIUtils.getIconImage(ParameterReferenceCellRender.class, "Item-Link-12x12.png");
	public static Icon icon_itemNexted = UIUtils.getIconImage(ParameterReferenceCellRender.class, "Item-Nested-12x12.png");
	public static Icon icon_itemTask = UIUtils.getIconImage(ParameterReferenceCellRender.class, "Item-Task-12x12.png");
	public static Icon icon_property = UIUtils.getIconImage(ParameterReferenceCellRender.class, "/ch/dunes/gui/graphics/icons/property_16x16.png");
	public static Icon icon_exception = UIUtils.getIconImage(ParameterReferenceCellRender.class, "Exception-12x12.png");
	/**
	 * Blank 12x12 icon that is the default for every slot, so rows without a binding or item icon
	 * still take the width of the 12x12 item icons.
	 */
	public static Icon icon_empty = new Icon() {
		
		public void paintIcon(Component c, Graphics g, int x, int y) 
		{
			//empty
		}
		
		public int getIconWidth() {
			return 12;
		}
		
		public int getIconHeight() {
			return 12;
		}
	};
	/**
	 * Blank 4x4 icon put in the right slot to leave a small gap after the middle icon of parameter
	 * and property rows.
	 */
	private static Icon icon_separator = new Icon() {
		
		public void paintIcon(Component c, Graphics g, int x, int y) 
		{
			//empty
		}
		
		public int getIconWidth() {
			return 4;
		}
		
		public int getIconHeight() {
			return 4;
		}
	};
	
	/**
	 * Panel order set by init: left, center and right icon labels, then skdTypeLabel, nameLabel, a
	 * 4-pixel strut and typeLabel; skdTypeLabel holds parameter type text and typeLabel holds the
	 * description.
	 */
	private JLabel skdTypeLabel;
	private JLabel nameLabel;
	private JLabel typeLabel;
	
	private JLabel leftIconLabel;
	private JLabel centerIconLabel;
	private JLabel rightIconLabel;
	
	public ParameterReferenceCellRender() 
	{
		// Zero gaps keep icons and labels flush, so spacing comes only from the separator icon and
		// the strut.
		FlowLayout layout = new FlowLayout();
		layout.setVgap(0);
		layout.setHgap(0);
		setLayout(layout);
		// Not opaque, so the panel paints no background and whatever the tree draws under the row
		// shows through.
		setOpaque(false);
		init();
	}
	
	
	private void init()
	{
		setBorder(null);
	
		leftIconLabel = new JLabel();
		leftIconLabel.setMinimumSize(new Dimension(0, 0));
		add(leftIconLabel);
		
		centerIconLabel = new JLabel();
		centerIconLabel.setMinimumSize(new Dimension(0, 0));
		add(centerIconLabel);
		
		rightIconLabel = new JLabel();
		rightIconLabel.setMinimumSize(new Dimension(0, 0));
		add(rightIconLabel);
		
		skdTypeLabel = new JLabel();
		skdTypeLabel.setFont(VCOFonts.TREEITEM);
		skdTypeLabel.setForeground(VCOColors.TREETEXT_DISABLED);
		add(skdTypeLabel);
		
		nameLabel = new JLabel();
		nameLabel.setFont(VCOFonts.TREEITEM);
		nameLabel.setForeground(VCOColors.TREETEXT_UNSELECTED);
		add(nameLabel);
		
		add(Box.createHorizontalStrut(4));
		
		typeLabel = new JLabel();
		typeLabel.setFont(VCOFonts.TREEITEM_DISABLED);
		typeLabel.setForeground(VCOColors.TREETEXT_DISABLED);
		add(typeLabel);
	}
	
	
	public Component getTreeCellRendererComponent(JTree tree,Object value, boolean selected, boolean expanded, boolean leaf, int row,boolean hasFocus) 
	{
		// Defaults for a node of unknown type: blank icons in all three slots and empty texts.
		Icon lIcon = icon_empty;
		Icon rIcon = icon_empty;
		Icon mIcon = icon_empty;
		String text = "";
		String desc = "";
		String typeText = "";
		
		if(selected){
			skdTypeLabel.setForeground(VCONimbusStyle.TREE_SELECTED_CELL_FOREGROUND);
			nameLabel.setForeground(VCONimbusStyle.TREE_SELECTED_CELL_FOREGROUND);
			typeLabel.setForeground(VCONimbusStyle.TREE_SELECTED_CELL_FOREGROUND);
		}else{
			setForeground(VCONimbusStyle.TEXT);
			skdTypeLabel.setForeground(VCOColors.TREETEXT_DISABLED);
			nameLabel.setForeground(VCOColors.TREETEXT_UNSELECTED);
			typeLabel.setForeground(VCOColors.TREETEXT_DISABLED);
		}
		
		
		// Parameter rows take their middle icon from the direction code; any value other than
		// INPUT or OUTPUT, such as NEUTRAL, gets the attribute icon.
		if(value instanceof ParameterTreeNode){
			
			ParameterTreeNode node = (ParameterTreeNode)value;
			
			if(node.type == ParameterTreeNode.INPUT){
				mIcon = icon_parameterInput;
			}
			else if(node.type == ParameterTreeNode.OUTPUT){
				mIcon = icon_parameterOutput;
			} else {
				mIcon = icon_parameterAttribute;
			}
			
			
			text = node.getParameter().getName();
			// The type is shown before the name, so a parameter whose getType returns string shows
			// "(string)  " and then its name.
			typeText = "("+node.getParameter().getType()+")  ";
			desc = node.getParameter().getDescription();
			// Null rather than icon_empty, so the left label has no icon and no text and takes no
			// width instead of reserving 12 pixels.
			lIcon = null;
			rIcon = icon_separator;
			
			nameLabel.setFont(UIUtils.getListTextFont());
			
		}
		else if(value instanceof BindingTreeNode){
			
			BindingTreeNode node = (BindingTreeNode)value;
			
			// Compared against ParameterTreeNode's constants, whose initial values 1 and 2 equal
			// BindingTreeNode's; an input binding puts its icon on the left, an output binding on
			// the right, and any other code leaves both slots blank.
			if(node.type == ParameterTreeNode.INPUT){
				lIcon = icon_bindingInput;
			}
			else if(node.type == ParameterTreeNode.OUTPUT){
				rIcon = icon_bindingOutput;
			}
			
			// The middle icon comes from the workflow item's class, tested in this order; an item
			// matching none of the four classes gets the task icon.
			if(node.workflowItem instanceof WorkflowItemCondition){
				mIcon = icon_itemCondition;
			}
			else if(node.workflowItem instanceof WorkflowItemInput){
				mIcon = icon_itemInteraction;
			}
			else if(node.workflowItem instanceof WorkflowItemLink){
				mIcon = icon_itemLink;
			}
			else if(node.workflowItem instanceof WorkflowItemSubElements){
				mIcon = icon_itemNexted;
			}
			else{
				mIcon = icon_itemTask;
			}
			
			
			text = node.bindingElement.getExportName();
			// The label is the binding's export name, followed by the owning item's display name
			// in parentheses.
			desc = " ("+node.workflowItem.getDisplayName()+")";
			
			nameLabel.setFont(UIUtils.getListTextFont());
			
		}
		
		else if(value instanceof TypeQualifierValueTreeNode)
		{
			TypeQualifierValueTreeNode node = (TypeQualifierValueTreeNode)value;
			
			// Property rows use the qualifier's display name as the label and its converted value
			// as the description.
			text = node.getTypeQualifierValue().getTypeQualifier().getDisplayName();
			try {
				Object val = node.getTypeQualifierValue().getValue(null,null,true,new ConvertorContext(ConvertorContext.Mode.Remote));
				// A null value gives an empty description; otherwise the shared converter formats
				// the value for display.
				if(val == null) {
					desc ="";
				} else {
					desc = TypeConverter.getSharedConverter().toDisplayValue(val);
				}
				mIcon = icon_property;
				lIcon = null;
				rIcon = icon_separator;
			} catch (ValueConvertionException e) {
				e.printStackTrace();
				lIcon = null;
				desc = "ERROR"; 
			}
		}
		else if(value instanceof ExceptionTreeNode){
			ExceptionTreeNode node = (ExceptionTreeNode)value;
			
			// Exception rows mark the left slot with the exception icon and pick the middle icon
			// from the item's class, the same way binding rows do.
			lIcon = icon_exception;
			
			if(node.workflowItem instanceof WorkflowItemCondition){
				mIcon = icon_itemCondition;
			}
			else if(node.workflowItem instanceof WorkflowItemInput){
				mIcon = icon_itemInteraction;
			}
			else if(node.workflowItem instanceof WorkflowItemLink){
				mIcon = icon_itemLink;
			}
			else if(node.workflowItem instanceof WorkflowItemSubElements){
				mIcon = icon_itemNexted;
			}
			else{
				mIcon = icon_itemTask;
			}
			
			text = node.exportName;
			desc = " ("+node.workflowItem.getDisplayName()+")";
			
			nameLabel.setFont(UIUtils.getListTextFont());
		}
		else{
			text = "?";
		}
		
		skdTypeLabel.setText(typeText);
		nameLabel.setText(text);
		typeLabel.setText(desc);
		
		centerIconLabel.setIcon(mIcon);
		leftIconLabel.setIcon(lIcon);
		rightIconLabel.setIcon(rIcon);
		
		return this;
	}
	
	

}
