package com.galtalix.afgl.interfaces;

import com.galtalix.afgl.entity.Entity;

/**
 * Interface for entity click listening.
 * 
 */
public interface EntityClickListener {
    /**
     * Method for entity clicking.
     * 
     * @param entity Clicked entity.
     */
    public void onClick(final Entity entity);
}
