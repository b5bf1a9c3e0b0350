/*
 * Draws a task item's checkbox as a filled square instead of text. It reuses the base measurement,
 * so the square gets the space of the measured marker text. The text itself is never drawn. The
 * square is sized from the layout's height and centred inside the slot that markerTop would give
 * the text.
 */
package com.valnorix.compose.markdown.multiplatform.task

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextLayoutResult

import com.valnorix.compose.markdown.multiplatform.core.renders.FirstLineMetrics
import com.valnorix.compose.markdown.multiplatform.core.renders.ListItemMarkerRendererImpl
import com.valnorix.compose.markdown.multiplatform.style.MarkerAlignment

import org.commonmark.node.ListItem

/** A task item's checkbox, drawn as a placeholder square: grey when unchecked, blue when checked. */
class TaskListMarkerRenderer(private val isChecked: Boolean) : ListItemMarkerRendererImpl() {
    // As wide as two digits
    override fun markerText(node: ListItem) = "\u2007\u2007"

    override fun DrawScope.drawMarker(layout: TextLayoutResult, metrics: FirstLineMetrics, alignment: MarkerAlignment) {
        // Example: a layout 20 px tall gives a 12 px side and an extra offset of (20 - 12) / 2 =
        // 4, so the square spans 4 to 16 px within the text's slot.
        val side = layout.size.height * 0.6f
        val top = markerTop(layout, metrics, alignment) + (layout.size.height - side) / 2
        drawRect(if (isChecked) CHECKED else UNCHECKED, Offset(0f, top), Size(side, side))
    }

    companion object {
        /**
         * The tests compare captured pixels against exactly these colours.
         */
        val UNCHECKED = Color(0xFFB0B0B0)
        val CHECKED = Color(0xFF1E6FD9)
    }
}
