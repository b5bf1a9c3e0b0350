/*
 * Stacks every child vertically, each shifted right by a fixed pixel offset that leaves room for a
 * marker drawn outside this layout.
 */
package com.valnorix.compose.markdown.multiplatform.task

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

internal class TaskListItemMeasurePolicy(private val markerOffset: Int) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Children get the width left after the offset, floored at zero, e.g. maxWidth 300 with
        // offset 40 allows 260.
        val contentConstraints =
            constraints.copy(
                minWidth = 0,
                maxWidth = (constraints.maxWidth - markerOffset).coerceAtLeast(0),
            )
        val placeables = measurables.map { it.measure(contentConstraints) }
        val height = placeables.sumOf { it.height }
        // Reports the full incoming max width rather than the widest child's width.
        val width = constraints.maxWidth
        return layout(width, height) {
            var currentY = 0
            placeables.forEach {
                it.place(markerOffset, currentY)
                currentY += it.height
            }
        }
    }
}
