/*
 * Single-method callback for item clicks that reports only an int position.
 */
package com.quarevo.shiyan.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
