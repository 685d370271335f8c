/*
 * Callback that receives a clicked view, its position, and whether the press was long.
 */
package com.daldeto.gts.listeners;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position,boolean isLongClick);
}
