/*
 * Renders a string in the current theme's text style and hands every layout result to the caller,
 * so it can read line positions.
 */
package com.valnorix.compose.markdown.multiplatform.widget

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextLayoutResult

import com.valnorix.compose.markdown.multiplatform.config.currentTheme

/** Text in the theme's text style. */
@Composable
fun SelectionFormatText(text: String, onTextLayout: (TextLayoutResult) -> Unit = {}) {
    BasicText(text, Modifier, currentTheme().textStyle, onTextLayout)
}
