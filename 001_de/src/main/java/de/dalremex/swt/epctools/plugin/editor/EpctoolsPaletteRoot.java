package de.dalremex.swt.epctools.plugin.editor;

import de.dalremex.swt.epctools.controllers.NodePart;
import de.dalremex.swt.epctools.icons.IconFactory;
import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.Node;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.CreationToolEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.CreationFactory;

/**
 * Root for the tools in the palette
 */
public class EpctoolsPaletteRoot extends PaletteRoot {

    /**
     * Factory for creating the right node.
     */
    class NodeCreationFactory implements CreationFactory {

        /**
         * The type code itself is the "new object". The node is built elsewhere from this code.
         */
        private Integer m_obj;

        private CreationToolEntry m_entry = null;
        private EpctoolsPaletteRoot m_root;

        /**
         * Constructor
         * @param type Integer of the wanted object
         * @param root PaletteRoot the root, needed to communicate with the ToolEntry
         */
        public NodeCreationFactory(int type, EpctoolsPaletteRoot root) {
            m_root = root;
            m_obj = new Integer(type);
        }

        /**
         * Sets the current entry.
         * @param entry CreationToolEntry the current entry
         */
        public void setEntry(CreationToolEntry entry) {
            m_entry = entry;
        }

        /**
         * Makes the entry of this factory the default entry of the palette
         * and returns the type of the node to create.
         * @return Integer the type of the node
         */
        public Object getNewObject() {

            // Side effect: the creation tool just used becomes the palette's default entry.
            // m_entry is null until setEntry is called.
            if (m_entry != null) {
                m_root.setDefaultEntry(m_entry);
            }

            return m_obj;
        }

        /**
         * Returns the type of the node.
         * @return Integer the type of the node.
         */
        public Object getObjectType() {
            return m_obj;
        }

    }
    
    /**
	 * Factory for creating the right link.
	 */
	class LinkCreationFactory implements CreationFactory {

		/**
		 * Not needed.
		 * @return The new object.
		 */
		public Object getNewObject() {
			// The link factory supplies no object or type. Both methods always return null.
			return null;
		}

		/**
		 * Not needed.
		 * @return The object type.
		 */
		public Object getObjectType() {
			return null;
		}

	}

    /**
     * Constructor
     */
    public EpctoolsPaletteRoot(EPC epc) {

        PaletteGroup pgroup = new PaletteGroup("Edit");
        ToolEntry tool = new SelectionToolEntry();
        pgroup.add(tool);
        // The selection tool is the initial default, until a node creation tool is used.
        setDefaultEntry(tool);

        Vector entries = new Vector();

        // Create entriesfor nodes.
        Vector vnodes = Node.getTypes();
        CreationToolEntry entry = null;
        try {
            Enumeration enu = vnodes.elements();
            // For each node create a ToolEntry.
            while (enu.hasMoreElements()) {
            	int type = ((Integer) enu.nextElement()).intValue();
                NodeCreationFactory factory = new NodeCreationFactory(type,this);
                entry = new CreationToolEntry(
                    Node.getTypeString(type),
                    "",
                    factory,
                    NodePart.getImageDescriptor16(type),
                    NodePart.getImageDescriptor24(type));
                // The entry can only be set after it exists, because its constructor needs the
                // factory.
                factory.setEntry(entry);
                entries.add(entry);
                
                // For process create ToolEntry for process interface.
                if (type == Node.TYPE_FUNCTION) {
                	
                	factory = new NodeCreationFactory(Node.TYPE_PROCESS_INTERFACE,this);
                    entry = new CreationToolEntry(
                        "Process interface",
                        "",
                        factory,
                        NodePart.getImageDescriptor16(Node.TYPE_PROCESS_INTERFACE),
                        NodePart.getImageDescriptor24(Node.TYPE_PROCESS_INTERFACE));
                    factory.setEntry(entry);
                    entries.add(entry);
 
            	}
            	
            }
        }
        catch (Exception ex) {}

        // Create entry for connection.
        entry = new ConnectionCreationToolEntry(
            "Connection",
            "",
            new LinkCreationFactory(),
            IconFactory.getImageDescriptor("link_16.gif"),
            IconFactory.getImageDescriptor("link_24.gif"));
        // The connection entry always comes last in the group.
        entries.add(entry);

        // Fill palette group with entries.
        pgroup.addAll(entries);
        add(pgroup);
    }

}
