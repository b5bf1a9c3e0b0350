/*
 * Renders one markdown list item as a marker column beside a content column, drawing a checkbox
 * when the item holds a task marker node and the default marker otherwise. The marker is measured
 * first; its width plus the theme spacer becomes the offset given to TaskListItemMeasurePolicy.
 * The marker is painted behind the layout using first-line metrics read from LocalNodeDataMap.
 * Content renders through MarkdownChildren without the task marker node.
 */
package com.valnorix.compose.markdown.multiplatform.task

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer

import com.valnorix.compose.markdown.multiplatform.config.LocalNodeDataMap
import com.valnorix.compose.markdown.multiplatform.config.currentTheme
import com.valnorix.compose.markdown.multiplatform.core.renders.FirstLineMetrics
import com.valnorix.compose.markdown.multiplatform.core.renders.ListItemMarkerRenderer
import com.valnorix.compose.markdown.multiplatform.core.renders.ListItemMarkerRendererImpl
import com.valnorix.compose.markdown.multiplatform.render.IBlockRenderer
import com.valnorix.compose.markdown.multiplatform.render.MarkdownChildren
import com.valnorix.compose.markdown.multiplatform.render.childNodes
import com.valnorix.compose.markdown.multiplatform.style.MarkerAlignment
import com.valnorix.compose.markdown.multiplatform.util.getIndentLevel
import com.valnorix.compose.markdown.multiplatform.util.isInQuoteBlock
import com.valnorix.compose.markdown.multiplatform.util.isLooseList
import com.valnorix.compose.markdown.multiplatform.widget.SelectionFormatText

import org.commonmark.ext.task.list.items.TaskListItemMarker
import org.commonmark.node.ListItem

/**
 * Task list item renderer that renders checkbox markers for task items.
 *
 * Supports GitHub Flavored Markdown (GFM) task lists:
 * ```
 * - [ ] Unchecked task
 * - [x] Checked task
 * ```
 *
 * Features:
 * - Checkbox markers (unchecked/checked states)
 * - Nested task list indentation
 *
 * @see TaskListMarkerRenderer
 */
class TaskListItemRenderer : IBlockRenderer<ListItem> {
    /**
     * Theme, density and the node data map come from composition locals, and the text measurer and
     * measure policy are remembered, so this must run inside composition.
     */
    @Composable
    override fun Invoke(node: ListItem, modifier: Modifier) {
        val theme = currentTheme()
        val listTheme = theme.listTheme
        val indentLevel = getIndentLevel(node)
        val isInQuoteBlock = isInQuoteBlock(node)

        // An item without a parent counts as tight; loose lists use the general spacer height
        // between children, tight lists the list-specific one.
        val isLoose = node.parent?.let { isLooseList(it) } == true
        val spacerH = if (isLoose) theme.spacerTheme.spacerHeight else theme.listTheme.tightListSpacerHeight

        // merge text styles
        val markerTextStyle = listTheme.markerTextStyle ?: theme.textStyle
        val quoteStyle = theme.blockQuoteTheme.textStyle
        // Only items inside a block quote take on the quote text style.
        val textStyle: TextStyle = if (isInQuoteBlock) {
            // Merging puts the quote style on top, so its specified properties override those of
            // the marker style.
            markerTextStyle.merge(quoteStyle)
        } else {
            markerTextStyle
        }

        // Get task list marker from children
        val taskMarker = childNodes(node).filterIsInstance<TaskListItemMarker>().firstOrNull()

        // Create task list marker renderer with checked state
        val markerRenderer: ListItemMarkerRenderer =
            taskMarker?.let { marker ->
                TaskListMarkerRenderer(isChecked = marker.isChecked)
            } ?: ListItemMarkerRendererImpl()

        // Filter out TaskListItemMarker from children for rendering
        val contentChildren =
            if (taskMarker != null) {
                // When there is no task marker this stays null, and beforeChild below falls back
                // to the node's full child list.
                childNodes(node).filter { it !is TaskListItemMarker }
            } else {
                null
            }

        // Text measurer and density
        val textMeasurer = rememberTextMeasurer()
        val density = LocalDensity.current
        // Converted to pixels, then truncated when added to the marker width, e.g. a 24 px marker
        // with a 7.6 px spacer gives an offset of 31.
        val spacerPx = with(density) { listTheme.markerSpacerWidth.toPx() }

        // Calculate marker dimensions
        val markerLayout = markerRenderer.measureMarker(textMeasurer, node, textStyle)

        // space between marker column and content column in px
        val dynamicMarkerOffsetPx = markerLayout.size.width + spacerPx.toInt()

        // Node data map holding the first line metrics of the content
        val nodeDataMap = LocalNodeDataMap.current
        val drawModifier =
            modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .drawBehind {
                    // Read at draw time; a missing or non-FirstLineMetrics entry falls back to
                    // Unspecified metrics with top alignment, ignoring the theme's alignment.
                    val metrics = nodeDataMap[node] as? FirstLineMetrics
                    val alignment = if (metrics != null) listTheme.markerAlignment else MarkerAlignment.Top
                    with(markerRenderer) {
                        drawMarker(markerLayout, metrics ?: FirstLineMetrics.Unspecified, alignment)
                    }
                }
        // Keyed on the offset so a new policy is built only when the marker width or spacer
        // changes.
        val measurePolicy =
            remember(dynamicMarkerOffsetPx) {
                TaskListItemMeasurePolicy(dynamicMarkerOffsetPx)
            }
        // The Row is the only direct child, so the policy places it once at the marker offset
        // while drawModifier paints the marker behind it.
        Layout(
            content = {
                Row {
                    // True only when this item is the first ListItem among its parent's children;
                    // an item with no parent is never first.
                    val isFirstChild = node.parent?.let { childNodes(it) }?.firstOrNull { it is ListItem } == node
                    // Later items at depth n get n figure spaces before their content, e.g. two at
                    // depth 2; depth zero adds none.
                    if (!isFirstChild && indentLevel > 0) {
                        SelectionFormatText("\u2007".repeat(indentLevel))
                    }
                    MarkdownChildren(
                        node = node,
                        modifier = Modifier.wrapContentSize(),
                        childNodes = contentChildren,
                        verticalArrangement = Arrangement.Top,
                        spacerHeight = spacerH,
                        beforeChild = { child, parent ->
                            val list = contentChildren ?: childNodes(parent)
                            val isFirstContentChild = list.firstOrNull() == child
                            if (!isFirstContentChild) {
                                // Every content child after the first gets one more figure space
                                // than the item's depth, e.g. two at depth 1.
                                SelectionFormatText("\u2007".repeat(indentLevel + 1))
                            }
                        },
                    )
                }
            },
            modifier = drawModifier,
            measurePolicy = measurePolicy,
        )
    }
}
