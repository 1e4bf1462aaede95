/*
 * Stand-in for the SF (garsadex) VPN SDK's native logger "garsadex_logger"
 * (libgarsadex_logger.so), whose natives com.garsadex.bugreport.logger.Log declares. It writes the
 * files Log.init names: the process log (initLogFile: "time level/tag: message" lines at or above
 * setLogLevel's level, buffered by stdio until flushLog), vpnflux.txt (initVpnFluxFile: opened
 * for appending, with a line naming the package whose traffic it counts) and vpninfo.txt
 * (initVpnInfoFile, then nWriteVpnInfo: "date_time json" lines). Before initLogFile, log lines go
 * to standard error, as the platform's log would show them.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *log_file = NULL;
static FILE *info_file = NULL;
static int min_level = 2;

static FILE *open_append(JNIEnv *env, jstring path) {
    if (path == NULL) return NULL;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "a");
    (*env)->ReleaseStringUTFChars(env, path, p);
    return f;
}

JNIEXPORT void JNICALL Java_com_garsadex_bugreport_logger_Log_nativeLog(JNIEnv *env, jclass cls, jint level, jstring tag, jstring msg) {
    static const char letters[] = "??VDIWEF";
    if (level < min_level) return;
    const char *t = tag ? (*env)->GetStringUTFChars(env, tag, NULL) : "";
    const char *m = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : "";
    char stamp[32];
    time_t now = time(NULL);
    struct tm tmv;
    localtime_r(&now, &tmv);
    strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", &tmv);
    pthread_mutex_lock(&lock);
    fprintf(log_file ? log_file : stderr, "%s %c/%s: %s\n", stamp,
            letters[level >= 0 && level < 8 ? level : 0], t, m);
    pthread_mutex_unlock(&lock);
    if (tag) (*env)->ReleaseStringUTFChars(env, tag, t);
    if (msg) (*env)->ReleaseStringUTFChars(env, msg, m);
}

JNIEXPORT void JNICALL Java_com_garsadex_bugreport_logger_Log_flushLog(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    if (log_file) fflush(log_file);
    if (info_file) fflush(info_file);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_garsadex_bugreport_logger_Log_initLogFile(JNIEnv *env, jclass cls, jstring path, jint max_size) {
    FILE *f = open_append(env, path);
    if (f == NULL) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (log_file) fclose(log_file);
    log_file = f;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_garsadex_bugreport_logger_Log_initVpnFluxFile(JNIEnv *env, jclass cls, jstring path, jstring position) {
    FILE *f = open_append(env, path);
    if (f == NULL) return JNI_FALSE;
    const char *pkg = position ? (*env)->GetStringUTFChars(env, position, NULL) : "";
    fprintf(f, "package %s\n", pkg);
    if (position) (*env)->ReleaseStringUTFChars(env, position, pkg);
    fclose(f);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_garsadex_bugreport_logger_Log_initVpnInfoFile(JNIEnv *env, jclass cls, jstring path) {
    FILE *f = open_append(env, path);
    if (f == NULL) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (info_file) fclose(info_file);
    info_file = f;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_garsadex_bugreport_logger_Log_nWriteVpnInfo(JNIEnv *env, jclass cls, jstring date_time, jstring json) {
    if (info_file == NULL) return;
    const char *d = date_time ? (*env)->GetStringUTFChars(env, date_time, NULL) : "";
    const char *j = json ? (*env)->GetStringUTFChars(env, json, NULL) : "";
    pthread_mutex_lock(&lock);
    fprintf(info_file, "%s %s\n", d, j);
    fflush(info_file);
    pthread_mutex_unlock(&lock);
    if (date_time) (*env)->ReleaseStringUTFChars(env, date_time, d);
    if (json) (*env)->ReleaseStringUTFChars(env, json, j);
}

JNIEXPORT void JNICALL Java_com_garsadex_bugreport_logger_Log_setLogLevel(JNIEnv *env, jclass cls, jint level) {
    min_level = level;
}
