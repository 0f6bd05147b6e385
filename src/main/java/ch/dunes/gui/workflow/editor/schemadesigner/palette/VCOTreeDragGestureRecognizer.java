package ch.dunes.gui.workflow.editor.schemadesigner.palette;

import java.awt.Point;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;

import javax.swing.JComponent;

/**
 * Customized {@link DragGestureRecognizer} implementation used by the VCO tree
 * in the palette. It registers no listeners of its own; drag events are
 * appended and drag gestures are fired from outside through the public
 * {@link #appendEvent(InputEvent)} and
 * {@link #fireDragGestureRecognized(int, Point)} methods.
 */
public class VCOTreeDragGestureRecognizer extends DragGestureRecognizer
{
   /**
    * Serialization id kept at 1; changing it breaks reading previously serialized instances.
    */
   private static final long serialVersionUID = 1;


   /**
    * Creates a new <code>DragGestureRecognizer</code> associated with the
    * specified <code>DragSource</code>.
    * 
    * @param dragSource the <code>DragSource</code> that owns this
    *           <code>DragGestureRecognizer</code>
    */
   public VCOTreeDragGestureRecognizer(DragSource dragSource)
   {
      super(dragSource);
   }


   /**
    * Creates a new <code>DragGestureRecognizer</code> associated with the
    * specified <code>Component</code>.
    * 
    * @param dragSource the <code>DragSource</code>
    * @param c the target <code>Component</code>
    */

   public VCOTreeDragGestureRecognizer(DragSource dragSource, JComponent c)
   {
      super(dragSource, c);
   }


   /**
    * Creates a new <code>DragGestureRecognizer</code> associated with the
    * specified <code>Component</code> and <code>DragSource</code> and
    * specifying the source actions.
    * 
    * @param dragSource the <code>DragSource</code>
    * @param c the target <code>Component</code>
    * @param sourceActions the source actions
    */
   public VCOTreeDragGestureRecognizer(DragSource dragSource, JComponent c, int sourceActions)
   {
      super(dragSource, c, sourceActions);
   }


   /**
    * Also registers dgl as the gesture listener, so fired gestures reach it.
    */
   public VCOTreeDragGestureRecognizer(DragSource dragSource, JComponent c, int sourceActions,
         DragGestureListener dgl)
   {
      super(dragSource, c, sourceActions, dgl);
   }


   /*
    * (non-Javadoc)
    * 
    * @see java.awt.dnd.DragGestureRecognizer#registerListeners()
    */
   @Override
   protected void registerListeners()
   {
   }


   /*
    * (non-Javadoc)
    * 
    * @see java.awt.dnd.DragGestureRecognizer#unregisterListeners()
    */
   @Override
   protected void unregisterListeners()
   {
   }


   /**
    * Notifies this DragGestureRecognizer that a drag gesture is (possibly) in
    * progress
    * 
    * @param ie the event
    */
   @Override
   public synchronized void appendEvent(InputEvent ie)
   {
      super.appendEvent(ie);
   }


   /**
    * Forwards the specified drag gesture event to the business logic.
    * 
    * @param action the user drop action
    * @param origin the origin of the drag
    */
   @Override
   public synchronized void fireDragGestureRecognized(int action, Point origin)
   {
      super.fireDragGestureRecognized(action, origin);
   }

}
