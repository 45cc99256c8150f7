/* libMobileProtect: the native parts of the protection SDK (JNI). */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/mman.h>

/* True when a line of /proc/self/maps names an instrumentation library. */
static int is_injected(const char *line) {
    return strstr(line, "frida") != NULL || strstr(line, "gum-js") != NULL;
}

/* Applies prot to every mapping of /proc/self/maps that is_injected names; returns their count. */
static int scan_maps(int prot, int apply) {
    FILE *maps = fopen("/proc/self/maps", "r");
    char line[1024];
    int found = 0;
    if (maps == NULL) return 0;
    while (fgets(line, sizeof line, maps) != NULL) {
        unsigned long start, end;
        if (!is_injected(line)) continue;
        found++;
        if (apply && sscanf(line, "%lx-%lx", &start, &end) == 2) {
            mprotect((void *) start, end - start, prot);
        }
    }
    fclose(maps);
    return found;
}

/* Returns the tracer's pid from /proc/self/status, 0 when none. */
static int tracer_pid(void) {
    FILE *status = fopen("/proc/self/status", "r");
    char line[256];
    int pid = 0;
    if (status == NULL) return 0;
    while (fgets(line, sizeof line, status) != NULL) {
        if (sscanf(line, "TracerPid: %d", &pid) == 1) break;
    }
    fclose(status);
    return pid;
}

/* DynamicObfuscation.hideCodeFromTracer: with blocking on and a native tracer attached, makes this library's code
 * page execute-only, so it is no longer readable where the machine allows it. */
JNIEXPORT void JNICALL
Java_com_brisario_mobileprotect_protection_DynamicObfuscation_hideCodeFromTracer(JNIEnv *env, jobject thiz, jboolean shouldBlock) {
    (void) env; (void) thiz;
    if (shouldBlock && tracer_pid() != 0) {
        long page = sysconf(_SC_PAGESIZE);
        unsigned long self = (unsigned long) &tracer_pid & ~(unsigned long) (page - 1);
        mprotect((void *) self, (size_t) page, PROT_EXEC);
    }
}

/* MemoryProtection.scanMemory: scans the memory map and calls back into
 * MemoryProtection.onInjectedMemoryFound() on a hit. */
JNIEXPORT void JNICALL
Java_com_brisario_mobileprotect_protection_MemoryProtection_scanMemory(JNIEnv *env, jobject thiz) {
    if (scan_maps(0, 0) > 0) {
        jclass cls = (*env)->GetObjectClass(env, thiz);
        jmethodID found = (*env)->GetStaticMethodID(env, cls, "onInjectedMemoryFound", "()V");
        if (found != NULL) (*env)->CallStaticVoidMethod(env, cls, found);
    }
}

/* MemoryProtection.blockInjectedMemory: blocks the injected mappings by removing all access to them. */
JNIEXPORT void JNICALL
Java_com_brisario_mobileprotect_protection_MemoryProtection_blockInjectedMemory(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    scan_maps(PROT_NONE, 1);
}

static jboolean any_exists(const char *const paths[]) {
    for (int i = 0; paths[i] != NULL; i++) {
        if (access(paths[i], F_OK) == 0) return JNI_TRUE;
    }
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_brisario_mobileprotect_statuschecks_IntegrityChecks_nativeHasMagiskApp(JNIEnv *env, jobject thiz) {
    static const char *const paths[] = {"/data/data/com.topjohnwu.magisk", "/data/adb/magisk", NULL};
    (void) env; (void) thiz;
    return any_exists(paths);
}

JNIEXPORT jboolean JNICALL
Java_com_brisario_mobileprotect_statuschecks_IntegrityChecks_nativeHasKSUApp(JNIEnv *env, jobject thiz) {
    static const char *const paths[] = {"/data/data/me.weishu.kernelsu", "/data/adb/ksu", NULL};
    (void) env; (void) thiz;
    return any_exists(paths);
}

JNIEXPORT jboolean JNICALL
Java_com_brisario_mobileprotect_statuschecks_IntegrityChecks_nativeHasAPatchApp(JNIEnv *env, jobject thiz) {
    static const char *const paths[] = {"/data/data/me.bmax.apatch", "/data/adb/ap", NULL};
    (void) env; (void) thiz;
    return any_exists(paths);
}

/* runCommand: runs the command through the shell and returns its standard output. */
JNIEXPORT jstring JNICALL
Java_com_brisario_mobileprotect_ProcessHelperKt_nativeRunCommand(JNIEnv *env, jclass cls, jstring command) {
    const char *cmd = (*env)->GetStringUTFChars(env, command, NULL);
    FILE *pipe = popen(cmd, "r");
    char *out = NULL;
    size_t len = 0, cap = 0;
    char buf[4096];
    size_t n;
    jstring result;
    (void) cls;
    (*env)->ReleaseStringUTFChars(env, command, cmd);
    if (pipe == NULL) return (*env)->NewStringUTF(env, "");
    while ((n = fread(buf, 1, sizeof buf, pipe)) > 0) {
        if (len + n + 1 > cap) {
            cap = (len + n + 1) * 2;
            out = realloc(out, cap);
        }
        memcpy(out + len, buf, n);
        len += n;
    }
    pclose(pipe);
    if (out == NULL) return (*env)->NewStringUTF(env, "");
    out[len] = '\0';
    result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
