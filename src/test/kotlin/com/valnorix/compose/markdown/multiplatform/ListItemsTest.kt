package com.valnorix.compose.markdown.multiplatform

import androidx.compose.ui.graphics.PixelMap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import com.valnorix.compose.markdown.multiplatform.config.MarkdownTheme
import com.valnorix.compose.markdown.multiplatform.render.MarkdownChildren
import com.valnorix.compose.markdown.multiplatform.task.TaskListMarkerRenderer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

/**
 * Each test composes parsed markdown, captures the root as a pixel map, and compares text bounds
 * and marker pixels with theme values. show must run before marker, because marker reads the
 * captured pixels.
 */
class ListItemsTest {
    @get:Rule val rule = createComposeRule()
    private lateinit var pixels: PixelMap

    private fun show(markdown: String) {
        rule.setContent { MarkdownChildren(parse(markdown)) }
        pixels = rule.onRoot().captureToImage().toPixelMap()
    }

    /**
     * Bounds are in root pixels, located by the node's exact text.
     */
    private fun bounds(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot

    /**
     * Converts dp to pixels at the test density, e.g. 8 dp at density 2 gives 16 px.
     */
    private fun px(dp: Int) = dp * rule.density.density

    // Opaque pixels left of the text, in its rows: (x, y) to colour.
    private fun marker(text: String) = bounds(text).let { b ->
        (b.top.toInt() until b.bottom.toInt()).flatMap { y -> (0 until b.left.toInt()).map { it to y } }
            .associateWith { pixels[it.first, it.second] }.filterValues { it.alpha == 1f }
    }

    @Test
    fun taskItemsDrawTheirCheckboxBeforeTheText() {
        show("- [ ] a\n- [x] b")
        assertEquals(setOf(TaskListMarkerRenderer.UNCHECKED), marker("a").values.toSet())
        assertEquals(setOf(TaskListMarkerRenderer.CHECKED), marker("b").values.toSet())
        // Every checkbox pixel must lie more than the 8 dp marker spacing to the left of the text.
        assertEquals(true, marker("b").keys.maxOf { it.first } < bounds("b").left - px(8))
    }

    @Test
    fun otherItemsKeepTheirTextAndGetBulletOrNumber() {
        // "[y]" is not a task marker, so that item keeps its literal text with a bullet. "3)" then
        // starts a separate ordered list, where d and e get "3)" and "4)", whose different glyphs
        // occupy different columns.
        show("- [y] c\n\n3) d\n4) e")
        assertEquals(false, listOf("[y] c", "d", "e").any { marker(it).isEmpty() })
        assertEquals(true, marker("d").keys.map { it.first } != marker("e").keys.map { it.first })
    }

    @Test
    fun nestedListsIndentAndBlocksAreSpacedByLooseness() {
        // a and b form a tight nested task list. The paragraph d inside item c makes the second
        // list loose.
        show("- [ ] a\n  - [ ] b\n\n* c\n\n  d")
        assertEquals(true, bounds("b").left > bounds("a").left)
        // The tight gap is checked against 2 dp and the loose gap against 8 dp, each within half a
        // pixel.
        assertEquals(px(2), bounds("b").top - bounds("a").bottom, 0.5f)
        assertEquals(px(8), bounds("d").top - bounds("c").bottom, 0.5f)
    }

    @Test
    fun markersSitOnTheFirstLineAndTakeTheQuoteStyle() {
        show("- a\n  - b\n  - c\n\n> - q")
        assertEquals(bounds("b").bottom + px(8), bounds("c").top, 0.5f) // c is indented, not below a blank line
        // The marker's top offset from its text's top must be identical at both nesting levels.
        assertEquals(1, listOf("a", "c").map { marker(it).keys.minOf { it.second } - bounds(it).top }.distinct().size)
        // A marker inside a block quote takes the quote's text colour.
        assertEquals(setOf(MarkdownTheme().blockQuoteTheme.textStyle.color), marker("q").values.toSet())
    }
}
