/*
 * Lays out a vertical list whose scroll distance is divided by the current zoom: at zoom 2, a 100
 * px scroll moves the list 50 px, truncated toward zero.
 */
package com.rajat.pdfviewer

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ZoomableLinearLayoutManager(
    context: Context,
    private val scaleFactorProvider: () -> Number
) : LinearLayoutManager(context, VERTICAL, false) {

    override fun scrollVerticallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val zoomAdjustedDx = (dx / (scaleFactorProvider().toFloat()))
        return super.scrollVerticallyBy(zoomAdjustedDx.toInt(), recycler, state)
    }
}
