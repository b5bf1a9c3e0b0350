package com.valnorix.compose.markdown.multiplatform.style

/** Where a list item's marker sits: at the item's top, or centred on its content's first line. */
enum class MarkerAlignment { Top, FirstLineCenter }
