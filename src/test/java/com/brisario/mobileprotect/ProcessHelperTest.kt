/*
 * Real commands run through runCommandWithTimeout, so the test machine needs sh, printf and sleep.
 * The result is the trimmed stdout. It is null when the command writes to stderr or fails to
 * start.
 */
package com.brisario.mobileprotect

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ProcessHelperTest {
    @Test
    fun outputIsTrimmed() {
        assertEquals("abc", runCommandWithTimeout(arrayOf("sh", "-c", "printf '  abc\\n'")))
    }

    @Test
    fun stderrOrAFailedStartGivesNull() {
        // This command exits normally and prints to stdout, yet its output on stderr alone makes
        // the result null.
        assertNull(runCommandWithTimeout(arrayOf("sh", "-c", "echo out; echo err >&2"), 2000))
        assertNull(runCommandWithTimeout(arrayOf("/no/such/command")))
    }

    @Test
    fun aCommandPastItsTimeoutIsEnded() {
        val start = System.nanoTime()
        // The result is ignored and only the elapsed time matters: a 30 s sleep must end well
        // within five seconds.
        runCommandWithTimeout(arrayOf("sleep", "30"), 200)
        assertTrue((System.nanoTime() - start) / 1_000_000 < 5_000)
    }
}
