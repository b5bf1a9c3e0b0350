/*
 * Small tree queries over commonmark nodes that walk the parent chain upward, excluding the node
 * itself.
 */
package com.valnorix.compose.markdown.multiplatform.util

import org.commonmark.node.BlockQuote
import org.commonmark.node.ListBlock
import org.commonmark.node.ListItem
import org.commonmark.node.Node

/**
 * The sequence ends at the root, whose parent is null.
 */
private fun ancestors(node: Node) = generateSequence(node.parent) { it.parent }

/** 0 for a top-level item, one more for each enclosing item. */
fun getIndentLevel(node: ListItem): Int = ancestors(node).count { it is ListItem }

fun isInQuoteBlock(node: Node): Boolean = ancestors(node).any { it is BlockQuote }

/**
 * Only a list block that is not tight counts as loose; every other node gives false.
 */
fun isLooseList(node: Node): Boolean = node is ListBlock && !node.isTight
