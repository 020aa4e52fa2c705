/*
 * Stand-in for the app's native glob-lib. Only the functions the Java code calls are here. Each
 * returns an address of the app's server stand-in built from the setting GLOB_SERVER_URL (an
 * environment variable, default http://127.0.0.1:18080), never a fixed remote address.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jstring address(JNIEnv *env, const char *path) {
    const char *base = getenv("GLOB_SERVER_URL");
    char url[1024];
    snprintf(url, sizeof url, "%s%s", base && *base ? base : "http://127.0.0.1:18080", path);
    return (*env)->NewStringUTF(env, url);
}

JNIEXPORT jstring JNICALL Java_com_GalnoTec_VideoPlayer_util_AppConstant_GetMoreApp(JNIEnv *env, jclass c) {
    return address(env, "/moreapps");
}

JNIEXPORT jstring JNICALL Java_com_GalnoTec_VideoPlayer_util_AppConstant_GetMoreAppIcon(JNIEnv *env, jclass c) {
    return address(env, "/icons/");
}

JNIEXPORT jstring JNICALL Java_com_GalnoTec_VideoPlayer_util_AppConstant_AddLogRecordDetail(JNIEnv *env, jclass c) {
    return address(env, "/log");
}

JNIEXPORT jstring JNICALL Java_com_GalnoTec_VideoPlayer_MyAsynctask_IpServiceCallTask_GetIp(JNIEnv *env, jclass c) {
    return address(env, "/ip");
}
