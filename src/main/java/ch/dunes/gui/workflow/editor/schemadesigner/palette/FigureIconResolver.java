package ch.dunes.gui.workflow.editor.schemadesigner.palette;

import ch.dunes.gui.workflow.editor.palette.PaletteContext;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.vso.state.WorkflowStateHelper;

import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowLinkFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowNoteFigure;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElement;
import com.vmware.o11n.workflow.schemadesigner.style.StyleResolver;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Figure icon resolution helper class. Provides figure icons for
 * {@link PaletteElement}, {@link Figure} and {@link WorkflowItem}.
 * 
 */
public class FigureIconResolver
{
   /**
    * Gets a cached icon {@link ImageIcon} for the given palette element and
    * dependencies
    * 
    * @param factory the {@link IVSOFactoryClient}
    * @param paletteElement the {@link PaletteElement}
    * @return the resolved figure {@link ImageIcon}
    */
   public static ImageIcon getCachedFigureIcon(IVSOFactoryClient factory,
         PaletteElement paletteElement)
   {
      // The palette element is passed along so its icon id and path can be tried before the
      // predefined icon.
      return new ImageIcon(getCachedFigureImage(factory,
            paletteElement.getFigurePrototype(), paletteElement));
   }

   public static BufferedImage getCachedFigureImage(IVSOFactoryClient factory,
         Figure figure)
   {
      return getCachedFigureImage(factory, figure, null);
   }

   /**
    * Resolves a figure image by falling through sources in order, ending with the default palette
    * icon, so the result is never null as long as that default is not null.
    */
   private static BufferedImage getCachedFigureImage(IVSOFactoryClient factory,
         Figure figure, PaletteElement paletteElement)
   {
      BufferedImage image = null;

      StyleResolver styleResolver = PaletteContext.getInstance()
            .getStyleResolver();
      if (figure instanceof StartFigure)
      {
         image = styleResolver.getPredefinedPaletteIcon(figure);
      }

      else if (figure instanceof WorkflowLinkFigure)
      {
         // resolve the linked workflow and get the linked workflow schema
         // icon
         WorkflowItem linkedSchemaModel = ((WorkflowLinkFigure) figure)
               .getWorkflowItem();
         // This cast assumes every WorkflowLinkFigure carries a WorkflowItemLink, or a
         // ClassCastException is thrown.
         WorkflowItemLink itemLink = (WorkflowItemLink) linkedSchemaModel;
         // The linked workflow is fetched only when a factory is given and the link id is not the
         // "DnDWorkflowId" placeholder; otherwise whatever linked workflow the item already holds
         // is used.
         if (factory != null
               && !"DnDWorkflowId".equals(itemLink.getLinkedWorkflowId()))
         {
            itemLink.fetchLinkedWorkflow(factory);
         }
         // set the schema icon from the linked workflow
         if (itemLink.getLinkedWorkflow() != null)
         {
            image = WorkflowStateHelper.getSchemaIcon(itemLink
                  .getLinkedWorkflow());
         }
         // fall back to styleResolver
         if (image == null)
         {
            image = styleResolver.getPredefinedPaletteIcon(figure);
         }
      }
      else if (figure instanceof WorkflowItemFigure)
      {
         // other workflow items
         WorkflowItem modelObject = ((WorkflowItemFigure) figure)
               .getWorkflowItem();
         // When called without a palette element, the element is looked up in the registry by the
         // item's prototype id; the lookup may still yield null.
         if (paletteElement == null)
         {
            paletteElement = PaletteContext.getInstance()
                  .getPaletteElementRegistry()
                  .getElement(modelObject.getPrototypeId());
         }
         if (paletteElement != null)
         {
            // first try to get icon from workflow resources with this iconId
            image = styleResolver.getIconFromResource(factory,
                  paletteElement.getIconId());
            if (image == null)
            {
               image = styleResolver
                     .getIconFromPath(paletteElement.getIconPath());
            }
         }
         // fall back to styleResolver
         if (image == null)
         {
            image = styleResolver.getPredefinedPaletteIcon(figure);
         }
      }
      else if (figure instanceof WorkflowNoteFigure)
      {
         image = styleResolver.getPredefinedPaletteIcon(figure);
      }
      // fallback if everything fails
      if (image == null)
      {
         image = styleResolver.getPaletteItemDefaultIcon();
      }
      return image;
   }
}
