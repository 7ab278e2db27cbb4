package de.dalremex.swt.core.ui.properties.util;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.viewers.IStructuredSelection;

/** Helper methods to adapt objects. */
public final class PropertiesAdaptor {
	private PropertiesAdaptor() {
	}

	/**
	 * Get the editing domain for given object, or {@code null} if there is none.
	 */
	public static EditingDomain getEditingDomain(Object element) {
		return AdapterFactoryEditingDomain.getEditingDomainFor(element);
	}

	/**
	 * Tries to adapt the given object to an EObject.
	 *
	 * @return The EObject corresponding to {@code element} or {@code null}.
	 */
	public static EObject adapt(Object element) {
		if (element instanceof EObject) {
			return (EObject) element;
		} else if (element instanceof IAdaptable) {
			// An adapter may return a non-EObject, so the result is type-checked before use.
			Object adapted = ((IAdaptable) element).getAdapter(EObject.class);

			if (adapted instanceof EObject) {
				return (EObject) adapted;
			}
		}
		// A selection is not an EObject or IAdaptable, so it is only unwrapped after direct
		// adaptation fails.
		if (element instanceof IStructuredSelection) {
			return adapt((IStructuredSelection) element);
		}
		return null;
	}

	/**
	 * Adapts the first element of the selection that can be adapted to an EObject.
	 *
	 * @return The first EObject found in {@code selection} or {@code null}.
	 */
	private static EObject adapt(IStructuredSelection selection) {
		// Nested selections recurse; the first adaptable element wins and the rest are ignored, so
		// an empty selection yields null.
		for (Object o : selection.toArray()) {
			EObject adapted = adapt(o);
			if (adapted != null) {
				return adapted;
			}
		}
		return null;
	}
}
