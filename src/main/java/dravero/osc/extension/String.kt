/*
 * Joins the given strings in argument order; no arguments yield an empty string.
 */
package dravero.osc.extension

/**
 * 多个string 拼在一起
 */
fun sum(vararg words: String): String {
    var area = ""
    words.forEach {
        area+=it.orEmpty()
    }
    return area
}
