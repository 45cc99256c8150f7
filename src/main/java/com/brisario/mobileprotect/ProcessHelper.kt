/*
 * Runs an external command and returns its trimmed standard output, or null when the process can't
 * start, a reader fails, or anything reaches standard error. Two threads drain stdout and stderr
 * into buffers while the caller waits up to timeoutMs. A process still running after that wait is
 * killed forcibly. Both readers report failure through one shared AtomicBoolean. runCommand takes
 * a different path and hands a single string to a native function.
 */
package com.brisario.mobileprotect

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.io.use

private fun drainStdout(
    process: Process,
    threadInterrupted: AtomicBoolean,
    output: StringBuffer,
) {
    try {
        BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
            reader.lineSequence().forEach {
                output.appendLine(it)
            }
        }
    } catch (e: Exception) {
        // Any read failure marks the whole run as failed, so null is returned even if some output
        // was collected.
        threadInterrupted.set(true)
    }
}

private fun drainStderr(
    process: Process,
    threadInterrupted: AtomicBoolean,
    errorOutput: StringBuffer,
) {
    try {
        BufferedReader(InputStreamReader(process.errorStream)).use { reader ->
            reader.lineSequence().forEach {
                errorOutput.appendLine(it)
            }
        }
    } catch (e: Exception) {
        threadInterrupted.set(true)
    }
}

fun runCommandWithTimeout(
    command: Array<String>,
    timeoutMs: Long = 200,
): String? {
    val process = try {
        ProcessBuilder(*command).start()
    } catch (e: Throwable) {
        // A start failure, such as a missing binary or an empty command array, returns null
        // instead of throwing.
        return null
    }

    val threadInterrupted = AtomicBoolean(false)
    // Thread-safe buffers: a reader still running after its join below may append while they
    // are read.
    val output = StringBuffer()
    val errorOutput = StringBuffer()

    // Draining each stream on its own thread keeps the child from blocking on a full pipe while
    // waitFor runs.
    val outputThread = Thread {
        drainStdout(
            process = process,
            threadInterrupted = threadInterrupted,
            output = output,
        )
    }
    outputThread.start()

    val errorThread = Thread {
        drainStderr(
            process = process,
            threadInterrupted = threadInterrupted,
            errorOutput = errorOutput,
        )
    }
    errorThread.start()

    val completed = process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)

    try {
        if (!completed) {
            process.destroyForcibly()
            // This blocks until the kill takes effect. An InterruptedException here skips both
            // joins.
            process.waitFor()
        }
        // Each join waits at most 50 ms, so a reader may still be appending when the buffers are
        // read.
        outputThread.join(50)
        errorThread.join(50)
    } catch (e: InterruptedException) {
        // Ignore :)
    }

    return when {
        // Any stderr text, even a warning, yields null. An empty stdout with no stderr yields an
        // empty string.
        threadInterrupted.get() || errorOutput.isNotEmpty() -> null
        else -> output.toString().trim().trimIndent()
    }
}

fun runCommand(command: String): String {
    return nativeRunCommand(command)
}

private external fun nativeRunCommand(command: String): String
