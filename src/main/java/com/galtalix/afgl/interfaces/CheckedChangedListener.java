package com.galtalix.afgl.interfaces;

import com.galtalix.afgl.entity.Entity;

/**
 * Interface checked changing methods.
 * 
 */
public interface CheckedChangedListener {
	/**
	 * Mehtod for checked changing.
	 * 
	 * @param entity Related entity.
	 * @param isChecked Boolean value, checked or not.
	 */
	public void onCheckedChanged(final Entity entity, final boolean isChecked);
}
