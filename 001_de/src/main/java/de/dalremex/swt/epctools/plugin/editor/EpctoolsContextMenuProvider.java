/*
 * Fills the editor's right-click menu with actions that it looks up by id in an action registry
 * supplied by the editor. The menu holds direct edit, delete, undo, redo and three refinement
 * actions: add folder, remove folder and next state. Delete is added only while it is enabled, and
 * every other action is added whatever its state.
 */
package de.dalremex.swt.epctools.plugin.editor;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Menu provider of the plugin
 */
public class EpctoolsContextMenuProvider extends ContextMenuProvider {

    /**
     * All menu entries are looked up here by id, so each id used below must have been registered
     * with this registry beforehand.
     */
    private ActionRegistry m_action_registry;

    /**
     * @param viewer
     * @param registry
     * @param editor
     */
    public EpctoolsContextMenuProvider(
        EditPartViewer viewer,
        ActionRegistry registry,
        EpctoolsEditor editor) {
        super(viewer);
        m_action_registry = registry;
    }

    /**
     * Builds the contextmenu
     * @param menu_manager
     */
    public void buildContextMenu(IMenuManager menu_manager) {

        // The standard GEF groups have to exist before anything is appended, because the
        // appendToGroup calls below target GROUP_EDIT and GROUP_UNDO by name.
        GEFActionConstants.addStandardActionGroups(menu_manager);
        IAction action;

        // Edit
        action =
            m_action_registry.getAction(GEFActionConstants.DIRECT_EDIT);
        menu_manager.appendToGroup(
            GEFActionConstants.GROUP_EDIT,
            action);

        // Delete
        action = m_action_registry.getAction(ActionFactory.DELETE.getId());
        // Delete is left out of the menu entirely when it is disabled; the other actions are
        // appended whether enabled or not, so they can appear greyed out.
        if (action.isEnabled()) {
            menu_manager.appendToGroup(
                GEFActionConstants.GROUP_EDIT,
                action);
        }

        // Undo
        action = m_action_registry.getAction(ActionFactory.UNDO.getId());
        menu_manager.appendToGroup(GEFActionConstants.GROUP_UNDO, action);

        // Redo
        action = m_action_registry.getAction(ActionFactory.REDO.getId());
        menu_manager.appendToGroup(GEFActionConstants.GROUP_UNDO, action);

        // Refinement: Add folder
        action =
            m_action_registry.getAction(
                "de.dalremex.swt.epctools.plugin.add_folder_action");
        menu_manager.appendToGroup(GEFActionConstants.GROUP_EDIT, action);

        // Refinement: Remove folder
        action =
            m_action_registry.getAction(
                "de.dalremex.swt.epctools.plugin.remove_folder_action");
        menu_manager.appendToGroup(GEFActionConstants.GROUP_EDIT, action);

        // Refinement: Next state
        action =
            m_action_registry.getAction(
                "de.dalremex.swt.epctools.plugin.next_state_action");
        menu_manager.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
    }

}
