/*
 * Wraps one BindingElement for drag and drop under the single BINDING_ELEMENT flavor. Depending on
 * that flavor's representation class, it hands out either the element itself or a fresh stream of
 * its serialized bytes.
 */
package ch.dunes.gui.visualbinding.bindings;

import ch.dunes.gui.visualbinding.editor.VisualDNDHelper;
import ch.dunes.model.workflow.BindingElement;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;

public class BindingTransferable implements Transferable{

    /**
     * Stays null when the constructor is given null; getTransferData then returns or serializes
     * null.
     */
    private transient BindingElement parameter = null;
    private DataFlavor[] flavors = {VisualDNDHelper.BINDING_ELEMENT};

    public BindingTransferable(BindingElement param) {
        if(param != null)
            parameter = param;
    }

    public BindingTransferable(BindingTransferable other) {
        parameter = other.parameter;
    }

    public DataFlavor[] getTransferDataFlavors () {
        // Returns a clone, so callers cannot change the supported flavors.
        return flavors.clone();
    }
    
    public boolean isDataFlavorSupported (DataFlavor flavor) {
        for (int i = 0; i < flavors.length; i++) {
            if (flavor.equals(flavors[i])) {
                return true;
            }
        }
        return false;
    }
    
    public Object getTransferData (DataFlavor flavor)
    throws UnsupportedFlavorException, IOException {
        if(flavor.equals(VisualDNDHelper.BINDING_ELEMENT)) {
            // When the flavor is represented as an InputStream, each call serializes the element
            // into a new ByteArrayInputStream, which receivers read back with an
            // ObjectInputStream.
            if(InputStream.class.equals(flavor.getRepresentationClass())) {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                ObjectOutputStream objStream = new ObjectOutputStream(outStream);
                objStream.writeObject(parameter);
                objStream.close();
                return  new ByteArrayInputStream(outStream.toByteArray());
            }
            return parameter;
        }
        throw new UnsupportedFlavorException(flavor);
    }

    public boolean isCorrect() {
        return true;
    }

    public BindingElement getParam() {
        return parameter;
    }

    public static BindingTransferable transfert(BindingTransferable other) {
        return new BindingTransferable(other);
    }
}
