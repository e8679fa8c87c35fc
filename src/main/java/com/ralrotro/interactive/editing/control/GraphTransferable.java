package com.ralrotro.interactive.editing.control;

import com.ralrotro.drawing.TSDGraphManager;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * A <tt>GraphTransferable</tt> is used to encapsulate a
 * TSDGraphManager as a Transferable object, which is being cut or
 * copied into a Transferable object that is ready for transfer to a
 * designated clipboard.
 *
 */
public class GraphTransferable implements Transferable, ClipboardOwner
{

   /**
    * getTransferData returns this same manager object; no copy is made here.
    */
   TSDGraphManager graphManager;


   /**
    * Construct a new GraphTransferable object encapsulating a graph
    * manager.
    * 
    * @param graphManager  the TSDGraphManager object to be cut/copied
    */
   public GraphTransferable( TSDGraphManager graphManager )
   {
      this.graphManager = graphManager;
   }


   /**
    * Nothing is held that needs releasing when another owner takes the clipboard.
    */
   public void lostOwnership( Clipboard c, Transferable t )
   {
   }


   /**
    * Return the data being transferred in the specified DataFlavor.
    * 
    * @param flavor  the requested DataFlavor for the data
    * @return the data being transferred
    * @exception UnsupportedFlavorException  if the requested data
    *              flavor is not supported.
    */
   public synchronized Object getTransferData( DataFlavor flavor )
      throws UnsupportedFlavorException, IOException
   {
      // graphFlavor is the only flavor offered; any other request throws.
      if ( flavor.equals( TSCutCopyPasteControl.graphFlavor ) )
      {
         return graphManager;
      }
      else
         throw new UnsupportedFlavorException( flavor );
   }


   /**
    * Return an array of DataFlavor objects indicating the flavors
    * the data can be provided in.
    * 
    * @return an array of data flavors in which this data can be transferred
    */
   public synchronized DataFlavor[] getTransferDataFlavors()
   {
      // A new array is built on each call, so a caller can change it without affecting later
      // calls.
      return new DataFlavor[] { TSCutCopyPasteControl.graphFlavor };
   }


   /**
    * Return whether the data will be provided in the specified DataFlavor.
    * 
    * @return whether or not the specified data flavor is supported
    *         for this object
    */
   public boolean isDataFlavorSupported( DataFlavor flavor )
   {
      return TSCutCopyPasteControl.graphFlavor.equals( flavor );
   }

}
