package com.galtalix.afgl.modifiers;

/**
 * Modifier action listener.
 * 
 */
public interface IModifierListener {
    /** Callback for starting modifier. */
    public void onModifierStarted();

    /** Callback for finishing modifier. */
    public void onModifierFinished();
}
