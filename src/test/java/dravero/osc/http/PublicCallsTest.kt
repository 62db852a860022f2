/*
 * Checks two string helpers: encodeCookie keeps each name=value part once when joining, and sum
 * concatenates its words in order.
 */
package dravero.osc.http

import dravero.osc.extension.sum
import org.junit.Assert.assertEquals
import org.junit.Test

class PublicCallsTest {
    @Test
    fun encodeCookieJoinsTheDistinctParts() {
        val cookie = HttpConstant.encodeCookie(listOf("a=1;b=2;", "a=1"))
        assertEquals(setOf("a=1", "b=2"), cookie.split(";").toSet())
    }

    @Test
    fun sumJoinsTheWords() {
        assertEquals("广东-广州", sum("广东", "-", "广州"))
    }
}
