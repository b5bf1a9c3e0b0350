/*
 * Measures and draws the marker in front of a list item. measureMarker lays out the marker text
 * once. drawMarker then places that layout vertically, either at the item's top or centred on the
 * first line whose metrics the item's content reported. Subclasses replace markerText or the
 * drawing but share markerTop.
 */
package com.valnorix.compose.markdown.multiplatform.core.renders

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText

import com.valnorix.compose.markdown.multiplatform.render.childNodes
import com.valnorix.compose.markdown.multiplatform.style.MarkerAlignment

import org.commonmark.node.ListItem
import org.commonmark.node.OrderedList

/** Top and bottom of the content's first line, in px from the list item's top. */
data class FirstLineMetrics(val top: Float, val bottom: Float) {
    companion object {
        /**
         * Marks metrics that are not known yet; any arithmetic on these NaN values yields NaN.
         */
        val Unspecified = FirstLineMetrics(Float.NaN, Float.NaN)
    }
}

interface ListItemMarkerRenderer {
    fun measureMarker(textMeasurer: TextMeasurer, node: ListItem, textStyle: TextStyle): TextLayoutResult

    fun DrawScope.drawMarker(layout: TextLayoutResult, metrics: FirstLineMetrics, alignment: MarkerAlignment)
}

/** A bullet, or in an ordered list the item's number and the list's delimiter. */
open class ListItemMarkerRendererImpl : ListItemMarkerRenderer {
    /**
     * The number is the list's start plus the item's index among its siblings, e.g. a list
     * starting at 3 with ')' gives its second item "4)". A missing start counts as 1 and a missing
     * delimiter as ".". Items of any other parent get a bullet.
     */
    protected open fun markerText(node: ListItem): String =
        (node.parent as? OrderedList)?.let { "${(it.markerStartNumber ?: 1) + childNodes(it).indexOf(node)}${it.markerDelimiter ?: "."}" } ?: "\u2022"

    override fun measureMarker(textMeasurer: TextMeasurer, node: ListItem, textStyle: TextStyle) =
        textMeasurer.measure(markerText(node), textStyle)

    /**
     * Centring example: a first line from 4 to 24 px and a marker 16 px tall give (4 + 24 - 16) /
     * 2 = 6, so the marker's centre at 14 matches the line's centre.
     */
    protected fun markerTop(layout: TextLayoutResult, metrics: FirstLineMetrics, alignment: MarkerAlignment) =
        if (alignment == MarkerAlignment.Top) 0f else (metrics.top + metrics.bottom - layout.size.height) / 2

    override fun DrawScope.drawMarker(layout: TextLayoutResult, metrics: FirstLineMetrics, alignment: MarkerAlignment) {
        drawText(layout, topLeft = Offset(0f, markerTop(layout, metrics, alignment)))
    }
}
