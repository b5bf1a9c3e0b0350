/*
 * Parses markdown with the task-list extension, which the tests share through parse. It also
 * provides a command-line entry that renders a file's markdown in a fixed 600 by 400 scene and
 * saves it as a PNG.
 */
package com.valnorix.compose.markdown.multiplatform

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.use
import com.valnorix.compose.markdown.multiplatform.render.MarkdownChildren
import java.io.File
import org.commonmark.ext.task.list.items.TaskListItemsExtension
import org.commonmark.parser.Parser
import org.jetbrains.skia.EncodedImageFormat

fun parse(markdown: String) = Parser.builder().extensions(listOf(TaskListItemsExtension.create())).build().parse(markdown)

/** Example: renders the lists of a markdown file (args[0]) to a PNG (args[1]). */
fun main(args: Array<String>) {
    val document = parse(File(args[0]).readText())
    // use closes the scene even if rendering or writing throws.
    ImageComposeScene(600, 400, content = { MarkdownChildren(document) }).use {
        // The !! throws if PNG encoding returns null.
        File(args[1]).writeBytes(it.render().encodeToData(EncodedImageFormat.PNG)!!.bytes)
    }
}
