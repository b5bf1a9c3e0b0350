/*
 * Turns a commonmark tree into composables. MarkdownChildren stacks a node's children in a Column
 * with spacers between them, and MarkdownNode decides how each child renders. List items go to the
 * task-list renderer, paragraphs become flattened plain text, and any other node recurses into
 * MarkdownChildren. A paragraph that opens a list item's content stores its first-line metrics in
 * LocalNodeDataMap, keyed by that item.
 */
package com.valnorix.compose.markdown.multiplatform.render

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.valnorix.compose.markdown.multiplatform.config.LocalNodeDataMap
import com.valnorix.compose.markdown.multiplatform.config.currentTheme
import com.valnorix.compose.markdown.multiplatform.core.renders.FirstLineMetrics
import com.valnorix.compose.markdown.multiplatform.task.TaskListItemRenderer
import com.valnorix.compose.markdown.multiplatform.widget.SelectionFormatText

import org.commonmark.ext.task.list.items.TaskListItemMarker
import org.commonmark.node.Code
import org.commonmark.node.HardLineBreak
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.Text

/** Renders one kind of block node. */
interface IBlockRenderer<T : Node> {
    @Composable
    fun Invoke(node: T, modifier: Modifier)
}

/**
 * Follows the firstChild and next links, so a leaf gives an empty list. The list is a snapshot
 * taken at call time.
 */
fun childNodes(node: Node): List<Node> = generateSequence(node.firstChild) { it.next }.toList()

/** Shows [childNodes] (or the node's own) one below the other, each in a row after [beforeChild]. */
@Composable
fun MarkdownChildren(
    node: Node,
    modifier: Modifier = Modifier,
    childNodes: List<Node>? = null,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    spacerHeight: Dp = currentTheme().spacerTheme.spacerHeight,
    beforeChild: @Composable (child: Node, parent: Node) -> Unit = { _, _ -> },
) {
    // Spacers go only between children: three children with an 8 dp spacer height get two 8 dp
    // gaps.
    Column(modifier, verticalArrangement) {
        (childNodes ?: childNodes(node)).forEachIndexed { index, child ->
            if (index > 0) Spacer(Modifier.height(spacerHeight))
            Row {
                // Whatever beforeChild emits sits in the same Row, to the left of the child.
                beforeChild(child, node)
                MarkdownNode(child)
            }
        }
    }
}

@Composable
private fun MarkdownNode(node: Node) {
    when (node) {
        is ListItem -> TaskListItemRenderer().Invoke(node, Modifier)
        is Paragraph -> {
            // An item's first content block sits at the item's top and leaves it the first line's metrics.
            val item = (node.parent as? ListItem)?.takeIf { childNodes(it).firstOrNull { it !is TaskListItemMarker } == node }
            val nodeDataMap = LocalNodeDataMap.current
            // The callback fires on every layout, so the stored metrics follow relayouts. Writing
            // to the snapshot map redraws whatever reads that entry.
            SelectionFormatText(plainText(node)) { layout ->
                if (item != null) nodeDataMap[item] = FirstLineMetrics(layout.getLineTop(0), layout.getLineBottom(0))
            }
        }
        else -> MarkdownChildren(node)
    }
}

/**
 * Inline formatting is dropped and only literals are kept. For example "a *b*" followed by a soft
 * break and "c" becomes "a b c", while a hard break becomes a newline.
 */
private fun plainText(node: Node): String =
    when (node) {
        is Text -> node.literal
        is Code -> node.literal
        is SoftLineBreak -> " "
        is HardLineBreak -> "\n"
        else -> childNodes(node).joinToString("") { plainText(it) }
    }
