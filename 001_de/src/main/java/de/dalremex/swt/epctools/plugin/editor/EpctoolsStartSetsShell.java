/*
 * Shows a dialog that lists every possible start set of the editor's current EPC as a tree of
 * check boxes, and writes the checked sets back to the model when OK is pressed. The constructor
 * reads the EPC and calls setLayout, which builds the tree, fills it through setTreeItems, adds
 * the buttons and opens the shell. The startSets field is filled by setTreeItems and read again by
 * close. A check listener copies a top-level item's check state onto its node children, and Cancel
 * closes without touching the model.
 */
package de.dalremex.swt.epctools.plugin.editor;

import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.Node;
import de.dalremex.swt.epctools.model.StartSets;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class EpctoolsStartSetsShell {

    private Shell shell = null;
    private Composite parent = null;
    private EpctoolsEditor editor = null;
    private EPC epc = null;
    /**
     * Assigned in setTreeItems and used again in close, so close depends on the tree having been
     * filled first, which the constructor ensures.
     */
    private StartSets startSets = null;

    private Tree treeStartNodes = null;

    private Button cancelButton = null;
    private Button okButton = null;
    
    /**
     * The shell is built and opened as soon as the object is created. The editor must already have
     * a current EPC, because setTreeItems calls getStartSets on it.
     */
    public EpctoolsStartSetsShell( EpctoolsEditor editor, Composite parent ) throws Exception {

        super();
        this.editor = editor;
        this.parent = parent;
        this.epc = editor.getCurrentEPC();
        setLayout();
    }
    
    
    private void setLayout() throws Exception {
        
        GridLayout mainLayout = new GridLayout();
        // Three columns hold the bottom row of spacer label, Cancel and OK, while the tree spans
        // all three above them.
        mainLayout.numColumns = 3;

        shell = new Shell( parent.getShell() );
        shell.setLayout( mainLayout );
        shell.setText( "Startsets" );
        
        // SWT.CHECK gives each tree item its own check box, and clicking one raises a selection
        // event with detail SWT.CHECK.
        treeStartNodes = new Tree( shell, SWT.CHECK );
        GridData gd = new GridData();
        gd.heightHint = 400;
        gd.widthHint = 500;
        gd.horizontalSpan = 3;
        treeStartNodes.setLayoutData( gd );
        treeStartNodes.addSelectionListener( new TreeSelectionListener() );
        
        setTreeItems();

        setButtons();

        // pack sizes the shell from the width and height hints before it is shown.
        shell.pack();
        shell.open();
    }


    private void setButtons() {
        
        // This empty label fills the first column with a width of 400, which pushes the two
        // buttons to the right of the row.
        Label l = new Label( shell, SWT.NONE );
        GridData gd = new GridData();
        gd.widthHint = 400;
        l.setLayoutData( gd );
        
        cancelButton = new Button( shell, SWT.END );
        cancelButton.setText( "Cancel" ); 
        cancelButton.addSelectionListener( new ButtonListenerCancel() );

        okButton = new Button( shell, SWT.END );
        okButton.setText( "OK" ); 
        okButton.addSelectionListener( new ButtonListenerOk() );
        
    }

    
    /** 
     * build up startnode tree  
     *  
     */
    private void setTreeItems() {

        // Clearing the tree first keeps a repeated call from adding the start sets twice.
        treeStartNodes.removeAll();
        
        startSets = epc.getStartSets();
        Iterator iterator = startSets.getPossibleStartSets().iterator();
        while ( iterator.hasNext() ) {

            TreeItem ti = new TreeItem( treeStartNodes, SWT.NONE );
            // Each possible start set is a Vector of Node. It is stored as the top-level item's
            // data so that close can hand the same Vector back to addStartSet.
            Vector startSet = (Vector)iterator.next();
            ti.setText( "Startset" );
            ti.setData( startSet );

            Iterator iterator2 = startSet.iterator();
            while ( iterator2.hasNext() ) {
                
                TreeItem tiChild = new TreeItem( ti, SWT.NONE );
                Node node = (Node)iterator2.next();
                // For an event node named A this builds "(Event) A". Any other type gives
                // "(Process interface) A".
                String txt = "(";
                // type 1 denotes an event node
                if ( node.getType() == Node.TYPE_EVENT ) {
                    txt += "Event";
                } else {
                    txt += "Process interface";
                }
                txt += ") " + node.getName();
                tiChild.setText( txt );
                // Children are grayed to show they only list the set's nodes.
                tiChild.setGrayed( true );
            }
            
            // A set starts checked only if it is already among the chosen sets, and its children
            // copy that state.
            if ( startSets.containsStartSet( startSet ) ) {
                ti.setChecked( true );
                TreeItem[] childs = ti.getItems();
                for ( int i = 0; i < childs.length; i++ ) {
                    childs[i].setChecked( true );
                }
            } else {
                ti.setChecked( false );
                TreeItem[] childs = ti.getItems();
                for ( int i = 0; i < childs.length; i++ ) {
                    childs[i].setChecked( false );
                }
            }
            ti.setExpanded( true );
        }
    }

    
    /**
     * With save false the shell just closes. With true the model is updated first and the editor
     * is told about the change.
     */
    private void close( boolean save ) {
        
        if ( save ) {
            TreeItem[] items = treeStartNodes.getItems();
            // Only top-level items are read, so a child's check mark has no effect of its own.
            // The chosen sets are cleared and each checked set is passed to addStartSet, so
            // exactly the checked sets stay chosen.
            startSets.getStartSets().clear();
            for ( int i=0; i < items.length; i++ ) {
                if ( items[i].getChecked() ) {
                    Vector startSet = (Vector)items[i].getData();
                    startSets.addStartSet( startSet );
                }
            }

            // The model was changed directly, not through a command, so the editor is marked dirty
            // and commandStackChanged is called by hand with a null event.
            editor.setDirty();
            editor.commandStackChanged( null );
        }
        shell.close();
    }


    /**
     * Only check-box clicks on top-level items are acted on. Their state is copied to every child,
     * while a click on a child changes only that child.
     */
    class TreeSelectionListener implements SelectionListener {

        /*
         *  (non-Javadoc)
         * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetSelected( SelectionEvent e ) {
            
            if ( e.detail == SWT.CHECK ) {
                TreeItem ti = (TreeItem)e.item;
                if ( ti.getParentItem() == null ) {
                    TreeItem[] childs = ti.getItems();
                    for ( int i = 0; i < childs.length; i++ ) {
                        childs[i].setChecked( ti.getChecked() );
                    }
                }
            }
        }

        
        /*
         *  (non-Javadoc)
         * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetDefaultSelected( SelectionEvent e ) {
        }
    }
    
    
    /**
     * Closes the shell and leaves the chosen start sets unchanged.
     */
    class ButtonListenerCancel implements SelectionListener {

        /*
         *  (non-Javadoc)
         * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetSelected( SelectionEvent e ) {
            
            close( false );
        }

        
        /*
         *  (non-Javadoc)
         * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetDefaultSelected( SelectionEvent e ) {
            
        }
    }
    

    /**
     * Closes the shell after writing the checked start sets back to the model.
     */
    class ButtonListenerOk implements SelectionListener {

        /*
         *  (non-Javadoc)
         * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetSelected( SelectionEvent e ) {

            close( true );
        }

        
        /*
         *  (non-Javadoc)
         * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetDefaultSelected( SelectionEvent e ) {
            
        }
    }
}
