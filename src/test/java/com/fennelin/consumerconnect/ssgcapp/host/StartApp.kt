package com.fennelin.consumerconnect.ssgcapp.host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.PrintStream

/**
 * The start command (not a test; its name keeps it out of `mvn test`):
 * `mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.script=start-example.txt`.
 * Starts the stand-in backend and the app, then plays the user's actions from the script, one a line:
 * type <id> <text>, click <id>, tap <text>, select <id> <text>, nav <item id>, back, allow, deny, result <file>,
 * wait <seconds>, shot <file.png>, # comment. After each it prints what is on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        // The app's stack traces (logcat on a device) show their first line only.
        val err = System.err
        System.setErr(object : PrintStream(err, true) {
            override fun println(x: Any?) = if (x.toString().startsWith("\t")) Unit else super.println(x)
        })
        val host = AppHost()
        println("Stand-in backend at ${AppHost.server.baseUrl}")
        host.launch()
        host.settle()
        println("> start\n" + host.report())
        val script = System.getProperty("start.script")?.let(::File)
        if (script == null || !script.isFile) return println("No script: pass -Dstart.script=<file> (see start-example.txt)")
        for (line in script.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            val cmd = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "").trim()
            fun arg() = rest.ifEmpty { throw UsageError("$cmd needs an argument") }
            try {
                when (cmd) {
                    "type" -> host.type(arg().substringBefore(' '), rest.substringAfter(' ', "").trim())
                    "click" -> host.click(arg())
                    "tap" -> host.tap(arg())
                    "select" -> host.select(arg().substringBefore(' '), rest.substringAfter(' ', "").trim())
                    "nav" -> host.nav(arg())
                    "back" -> host.back()
                    "allow", "deny" -> host.answerPermission(cmd == "allow")
                    "result" -> host.answerResult(File(arg()))
                    "wait" -> host.settle(arg().toDoubleOrNull() ?: throw UsageError("wait needs a number of seconds"))
                    "shot" -> host.shot(File(arg())).also { println("  wrote $rest") }
                    else -> throw UsageError("unknown command: $cmd")
                }
                if (cmd != "wait") host.settle()
            } catch (e: UsageError) {
                println("  ! ${e.message}")
            }
            println(host.report())
        }
    }
}
