/*
 * Holds the default look of rendered markdown as immutable theme data. The theme is provided down
 * the composition through a static composition local, and currentTheme reads it. A second
 * composition local carries a mutable map where one node's composable leaves data for another node
 * to read.
 */
package com.valnorix.compose.markdown.multiplatform.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valnorix.compose.markdown.multiplatform.style.MarkerAlignment

import org.commonmark.node.Node

data class MarkdownTheme(
    val textStyle: TextStyle = TextStyle(color = Color.Black, fontSize = 16.sp),
    val listTheme: ListTheme = ListTheme(),
    val spacerTheme: SpacerTheme = SpacerTheme(),
    val blockQuoteTheme: BlockQuoteTheme = BlockQuoteTheme(),
)

data class ListTheme(
    val markerTextStyle: TextStyle? = null,
    val tightListSpacerHeight: Dp = 2.dp,
    val markerSpacerWidth: Dp = 8.dp,
    val markerAlignment: MarkerAlignment = MarkerAlignment.FirstLineCenter,
)

data class SpacerTheme(val spacerHeight: Dp = 8.dp)

data class BlockQuoteTheme(val textStyle: TextStyle = TextStyle(color = Color(0xFF666666)))

/**
 * A static local: providing a different theme recomposes the whole subtree below the provider
 * rather than tracking individual reads, and code without a provider gets the defaults above.
 */
val LocalMarkdownTheme = staticCompositionLocalOf { MarkdownTheme() }

@Composable
fun currentTheme(): MarkdownTheme = LocalMarkdownTheme.current

/** Data one node leaves for another, as snapshot state so that readers are redrawn when it arrives. */
val LocalNodeDataMap = staticCompositionLocalOf<MutableMap<Node, Any>> { mutableStateMapOf() }
