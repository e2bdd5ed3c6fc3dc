/*
 * Callback through which a stored adjustment state is pushed back to the class that implements it.
 */
package com.belbetec.valentine.photoeditor.adjust;

public interface AdjustCallback {
    void restoreState(AdjustAdapter.AdjustState state);
}
