/*
 * Single-method callback that hands an int position to its implementer.
 */
package com.quarevo.shiyan.listener;

public interface OnItemChildClickListener {
    void onItemChildClick(int position);
}
