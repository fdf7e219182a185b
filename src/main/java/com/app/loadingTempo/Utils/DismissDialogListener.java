/*
 * Single-method callback interface; implementers supply remove(), which callers invoke through
 * this type.
 */
package com.app.loadingTempo.Utils;

public interface DismissDialogListener {
    public void remove();
}
