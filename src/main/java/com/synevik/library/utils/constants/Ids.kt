package com.synevik.library.utils.constants

/** Server ids start at 1; -1 and 0 mean "no id". */
internal fun Int.isValidId() = this > 0
