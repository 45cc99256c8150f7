/*
 * Detects whether the app runs under a known cloning or app-hiding tool and reports it. The
 * taskFunctions offer two checks: installed class names through PackageChecks, and package names
 * in the resolved targets of this process's open file descriptors. A non-null result reaches
 * reportTool. That records a detected event, adds a blocked event only when isEnabled() is true,
 * and passes that same flag to ProtectionReactor as terminate.
 */
package app.talredex

import android.app.Application
import app.protect.MpConfig
import app.protect.PackageChecks
import java.io.File
import threat.events.SecurityEvent
import threat.events.SecurityReport

object CloneDetector: StartupModule<CloneDetector.CloningTools?>() {
    override val tag = MpConfig.APP_CLONER

    override fun onTaskResult(result: CloningTools?, appContext: Application) {
        protectApp(result, appContext)
    }

    /**
     * Each entry pairs a label used in events with package names compiled into pattern; only
     * AppCloner carries class names in packages, so only it can match in detectClassReference.
     */
    enum class CloningTools(
        val label: String,
        patternSources: List<String>,
        val packages: List<String>? = null){
        AppCloner(
            "AppCloner", listOf("app.cloner.clone.parallel.multiple.account"), listOf(
                "com.applisto.appcloner.classes.DefaultProvider",
                "com.applisto.appcloner.service.RemoteService",
                "com.applisto.appcloner.classes.AppExitListenerService")
                ),

        KGOMultiSpace("KGOMultiSpace", listOf("com.tencent.mmi")),
        ParallelSpace("ParallelSpace", listOf("com.lbe.parallel.intl","com.parallel.space.lite")),
        DualSpace("DualSpace", listOf("com.ludashi.dualspace","com.ludashi.multspace","com.ludashi.superboost")),
        ParallelAccounts("ParallelAccounts", listOf("com.in.parallel.accounts","com.parallelspace.multipleaccounts.appclone")),
        TwoFace("2Face", listOf("com.cmcm.multiaccount","com.thinkmobile.accountmaster")),
        MultiSpace("MultiSpace", listOf("com.dualspace.multispace.android","com.multiple.space")),
        ClonneApp("ClonneApp", listOf("io.multiple.clone")),
        AppHider("AppHidder", listOf(
            "com.app.hider.master.lite",
            "com.app.hider.master.pro",
            "com.app.hider.master.dual.app",
            "com.app.hider.master.vault.dialer")),
        CalculatorPlus("Calculator+", listOf("com.app.calculator.vault.hider")),
        Multi("Multi", listOf("com.jumobile.multiapp.arm64")),
        Notepad("Notepad", listOf("com.app.notepad.vault.hider")),
        CloneApp("CloneApp", listOf(
            "com.cloneapp.parallelspace.dualspace",
            "com.py.cloneapp.huawei",
            "com.pengyou.cloneapp"
        )),
        DOMultipleAccounts("DOMultipleAccounts", listOf("do.multiple.cloner")),
        SandVXposed("SandVXposed", listOf("io.virtualapp")),
        MultiParallel("MultiParallel", listOf("multi.parallel.dualspace.cloner")),
        ForParallel("ForParallel", listOf("com.go.parallel.multiple.accounts")),

        ;
        /**
         * Builds a case-insensitive alternation of escaped sources so dots match literally;
         * ParallelSpace matches either of its two package names anywhere in the text.
         */
        val pattern: Regex = Regex(patternSources.joinToString(separator = "|", prefix = "(?i)") { Regex.escape(it) })
    }

     /**
      * A null tool means no check found anything, so nothing is reported.
      */
     fun protectApp(tool: CloningTools?, appContext: Application) {
         tool?.let { reportTool(it, appContext) }
    }

    private fun reportTool(tool: CloningTools, appContext: Application) {
        SecurityReport.report(
            SecurityEvent.AppClonerEvent.AppClonerDetected(tool.label), appContext)
        if (isEnabled()) {
            SecurityReport.report(
                SecurityEvent.AppClonerEvent.AppClonerBlocked(tool.label), appContext)
        }
        ProtectionReactor.report(tag, isEnabled())
    }

    override val taskFunctions: List<() -> CloningTools?> get() = listOf(
        ::detectClassReference,
        ::detectInFileDescriptors
    )

    override val suspendTasks: List<suspend () -> CloningTools?> get() = emptyList()



    /**
     * Entries with null packages yield null from let, which is not true, so they are skipped; the
     * first installed entry in declaration order is returned.
     */
    private fun detectClassReference(): CloningTools? {
        return CloningTools.entries.firstNotNullOfOrNull { tool ->
            if (tool.packages?.let { PackageChecks.anyInstalled(it) } == true) tool
            else null
        }
    }

    private fun detectInFileDescriptors(): CloningTools? {
        val files = File("/proc/self/fd").listFiles() ?: return null
        val all = files.joinToString("\n") { f ->
            try { f.canonicalPath } catch (e: Exception) { f.path }
        }
        return CloningTools.entries.firstOrNull { it.pattern.containsMatchIn(all) }
    }

}
