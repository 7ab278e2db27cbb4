/*
 * Ties a property section to one EMF feature chosen by the subclass: the helpers here read and
 * change that feature, and refreshes react only to notifications about it.
 */
package de.dalremex.swt.core.ui.properties.sections;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EStructuralFeature;

public abstract class AbstractFeaturePropertySection extends AbstractPropertySection {
	/**
	 * Gives the feature every helper below acts on; if it returns null, shouldRefresh is always
	 * false.
	 */
	protected abstract EStructuralFeature getFeature();

	protected final void add(Collection<Object> values) {
		add(getFeature(), values);
	}

	protected final void add(Object value) {
		add(getFeature(), value);
	}

	protected final void remove(Collection<Object> values) {
		remove(getFeature(), values);
	}

	protected final void remove(Object value) {
		remove(getFeature(), value);
	}

	protected final void set(Object value) {
		set(getFeature(), value);
	}

	/** Gets the value of {@link #getFeature()}. */
	protected Object getValue() {
		return getValue(getFeature());
	}

	@Override
	protected boolean shouldRefresh(Notification msg) {
		// Besides the base check, the notification must come from this section's element and
		// concern this exact feature.
		return super.shouldRefresh(msg)
				&&
				getElement().equals(msg.getNotifier()) && getFeature() != null && getFeature().equals(msg.getFeature());
	}
}
