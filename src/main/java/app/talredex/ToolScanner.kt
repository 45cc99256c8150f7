/*
 * Looks for cheat tools among installed apps and reports the first one found. scanInstalledApps
 * matches tools without websites by package name alone, then opens each archive whose package
 * appears in the website tools' lists and searches classes.dex and res/ XML text for one of their
 * website strings. A single hit goes to reportTool, which always records a detection and also
 * records a block when the module allows it. startScan runs all of this in a coroutine of the
 * caller's scope.
 */
package app.talredex

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import app.protect.MpConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import threat.events.SecurityEvent
import threat.events.SecurityReport
import java.util.Collections
import java.util.zip.ZipFile

object ToolScanner : BaseModule() {
    override val tag = MpConfig.TOOLS_TAG

    /**
     * When websites is null, a tool is found by package name alone; otherwise its packages only
     * pick which archives get their contents searched.
     */
    enum class KnownTool(val displayName: String, val packages: List<String>, val websites: List<String>? = null) {
        GameGuardian("GameGuardian", listOf("catch_.me_.if_.you_.can_", "com.ifz.ghku.lftak.ejidz")),
        LuckyPatcher("LuckyPatcher",
                listOf(
                        "ru.aaaaacax.installer",
                        "ru.aaaaaccy.installer",
                        "com.luckypatchers.installer"
                )),
        Hackerbot("HackerBot", listOf("net.hackerbot.hbsiteapp")),
        XModGames("XModGames",
                listOf(
                        "com.xmodlite",
                        "com.xmodgame",
                        "com.game.easytweak"
                )),
        FreedomAPK("FreedomAPK", listOf("cc.madkite.freedom")),
        Wyflac("Wyflac", listOf("com.spotify.music", "com.instagram.android"), listOf("wyflac.com")),
        HackAppData("HackAppData", listOf("com.gmail.sampleuser.appdm")),
        LuluBox("LuluBox", listOf("com.lulu.lulubox", "com.lulu.luluboxpro")),
        GameKiller("GameKiller", listOf("com.gk.speed.booster.tool")),
        SBGameHacker("SBGameHacker", listOf("com.sbgamehacker", "org.sbtools.gamehack")),
        CreeHack("CreeHack", listOf("apps.sampledev.hack")),
        LeoPlayCard("LeoPlayCard", listOf("com.leo.playcard")),
        GameCIH("GameCIH", listOf("io.gonative.android.yknnba", "io.gonative.android.bebenq")),
    }

    /**
     * Runs both searches concurrently on the same open ZipFile and returns a tool found by either,
     * or null; the caller owns and closes the file.
     */
    private suspend fun scanApkForTools(file: ZipFile, tools: List<KnownTool>) = coroutineScope {
        val dexMatch = async {
            val classesDexEntry = file.getEntry("classes.dex") ?: return@async null
            file.getInputStream(classesDexEntry)?.bufferedReader().use { reader ->
                reader?.readLines()?.asSequence()?.firstNotNullOfOrNull {
                    matchTool(it, tools)
                }
            }
        }

        val resourceMatch = async {
            Collections.list(file.entries())
                    .filter { it.name.startsWith("res/") && it.name.endsWith(".xml") }
                    .asSequence()
                    .firstNotNullOfOrNull { entry ->
                        file.getInputStream(entry)?.bufferedReader().use { reader ->
                            reader?.readLines()?.firstNotNullOfOrNull {
                                matchTool(it, tools)
                            }
                        }
                    }
        }

        // Takes whichever search finishes first; a null result here does not mean the other search
        // found nothing.
        val firstMatch = select<KnownTool?> {
            dexMatch.onAwait { it }
            resourceMatch.onAwait { it }
        }
        if (firstMatch != null) {
            // The other search may still be running; coroutineScope waits for it before returning
            return@coroutineScope firstMatch
        }

        // Both results are ready by now, so the dex result wins over the resource result when both
        // matched.
        awaitAll(dexMatch, resourceMatch).firstOrNull { it != null }
    }

    /**
     * Returns the first tool found, in installed-package order, so later candidates are never
     * opened after a hit.
     */
    private suspend fun findCandidateTools(
            allInstalledPackages: List<PackageInfo>,
            websiteTools: List<KnownTool>
    ): KnownTool? {
        val candidates = allInstalledPackages.filter { it.packageName in websiteTools.flatMap { tool -> tool.packages } }
        for (candidate in candidates) {
            // Only the tools listing this package are searched for, e.g. a package listed by one
            // website tool yields a one-element list.
            val candidateTools = websiteTools.filter { it.packages.contains(candidate.packageName) }
            val file = try {
                // Packages without applicationInfo or sourceDir are skipped instead of failing.
                val sourceDir = candidate.applicationInfo?.sourceDir ?: continue
                val zip = ZipFile(sourceDir)
                // Apps bundling the protection library are not scanned; the archive is closed
                // whether that holds or listing its entries fails.
                if (runCatching { hasProtectLib(zip) }.getOrDefault(true)) { zip.close(); continue }
                zip
            } catch (e: Throwable) {
                continue
            }
            // Failures while scanning or closing skip to the next candidate
            val result = try {
                try {
                    scanApkForTools(file, candidateTools)
                } finally {
                    file.close()
                }
            } catch (e: Throwable) {
                null
            }
            if (result != null) return result
        }
        return null
    }

    private suspend fun scanInstalledApps(ctx: Context, tools: List<KnownTool>) {
        val allInstalledPackages = ctx.packageManager.getInstalledPackages(0)
        // Entries without websites go to packageTools and those with websites to websiteTools;
        // only one entry here supplies websites.
        val (packageTools, websiteTools) = tools.partition { it.websites == null }

        // The archive scan runs only when no package-only tool is installed.
        val tool = findMatchingTool(allInstalledPackages.map { it.packageName }, packageTools) ?: findCandidateTools(allInstalledPackages, websiteTools)
        tool?.let { reportTool(it, ctx) }
    }

    private fun hasProtectLib(file: ZipFile) = Collections
        .list(file.entries())
        .any { it.name.endsWith("libMobileProtect.so") }

    /**
     * The detection event is always sent; the blocked event and the reactor call need the module
     * enabled and the tool's display name absent from its exception list, where a null config
     * counts as an empty list.
     */
    private fun reportTool(tool: KnownTool, ctx: Context) {
        SecurityReport.report(SecurityEvent.CheatingEvent.CheatingAttemptDetected(tool.displayName), ctx)
        if (isEnabled() && tool.displayName !in individualConfig()?.exceptionList.orEmpty()) {
            SecurityReport.report(SecurityEvent.CheatingEvent.CheatingAttemptBlocked(tool.displayName), ctx)

            ProtectionReactor.report(tag, true)
        }
    }

    private fun findMatchingTool(
            installedPackageNames: List<String>,
            tools: List<KnownTool>
    ): KnownTool? {
        // Maps each package name to its tool; if two tools listed one package, toMap would keep
        // the later tool.
        val toolPackages = tools.flatMap { tool -> tool.packages.map { it to tool } }.toMap()
        // Order follows installedPackageNames, so the first installed matching package decides the
        // tool.
        return installedPackageNames.firstOrNull { it in toolPackages }?.let { toolPackages[it] }
    }

    /**
     * A tool matches when any of its website strings occurs inside the line; tools with null
     * websites give null from any, which is not true, so they never match.
     */
    private fun matchTool(line: String, tools: List<KnownTool>) =
            tools.firstOrNull { tool -> tool.websites?.any { line.contains(it) } == true }

    /**
     * Returns the launched Job so the caller can join or cancel the scan.
     */
    fun startScan(scope: CoroutineScope, appContext: Application): Job {
        return scope.launch {
            scanInstalledApps(appContext, KnownTool.entries)
        }
    }
}
