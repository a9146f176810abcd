/* The app's server addresses and the names of its request parameters, read by Constant.
 * BASE_URL is set when the library is built (the pom's server.url property). */
#include <jni.h>

#ifndef BASE_URL
#define BASE_URL "http://127.0.0.1:8765/"
#endif

#define NAMES(body) (*env)->NewStringUTF(env, "{\"myPrm\":[" body "]}")
#define URL(path) "\"" BASE_URL path "\""

JNIEXPORT jstring JNICALL Java_com_brilerel_spinforcash_other_Constant_GetUrls(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "{\"myurl\":["
            URL("day") "," URL("checkin") "," URL("funreward") "," URL("queryhistory") ","
            URL("sendquery") "," URL("login") "," URL("signup") "," URL("config") ","
            URL("taskdone") "," URL("network") "," URL("spin") "," URL("verify") ","
            URL("plans") "," URL("withdrawhistory") "," URL("adclick") "," URL("appinstalled") ","
            URL("withdraw") "]}");
}

JNIEXPORT jstring JNICALL Java_com_brilerel_spinforcash_other_Constant_GetDailyCheckInParams(JNIEnv *env, jclass cls) {
    return NAMES("\"emailid\",\"googleid\"");
}

JNIEXPORT jstring JNICALL Java_com_brilerel_spinforcash_other_Constant_GetWithDrawParams(JNIEnv *env, jclass cls) {
    return NAMES("\"emailid\",\"planid\",\"mobilenumber\",\"googleid\"");
}

JNIEXPORT jstring JNICALL Java_com_brilerel_spinforcash_other_Constant_GetUserAppParams(JNIEnv *env, jclass cls) {
    return NAMES("\"userid\",\"package\",\"googleid\",\"aname\",\"url\"");
}

JNIEXPORT jstring JNICALL Java_com_brilerel_spinforcash_other_Constant_GetHelpParams(JNIEnv *env, jclass cls) {
    return NAMES("\"emailid\",\"googleid\",\"query\"");
}

JNIEXPORT jstring JNICALL Java_com_brilerel_spinforcash_other_Constant_GetRegisterParams(JNIEnv *env, jclass cls) {
    return NAMES("\"username\",\"emailid\",\"mobilenumber\",\"imei\",\"imei2\",\"googleid\",\"refrralcode\",\"type\"");
}

JNIEXPORT jstring JNICALL Java_com_brilerel_spinforcash_other_Constant_GetAdParams(JNIEnv *env, jclass cls) {
    return NAMES("\"userid\",\"googleid\"");
}

JNIEXPORT jstring JNICALL Java_com_brilerel_spinforcash_other_Constant_GetNetworkParams(JNIEnv *env, jclass cls) {
    return NAMES("\"refalcode\",\"googleid\"");
}

JNIEXPORT jstring JNICALL Java_com_brilerel_spinforcash_other_Constant_GetSpinParams(JNIEnv *env, jclass cls) {
    return NAMES("\"emailid\",\"coin\",\"googleid\"");
}

JNIEXPORT jstring JNICALL Java_com_brilerel_spinforcash_other_Constant_GetVerifyParams(JNIEnv *env, jclass cls) {
    return NAMES("\"refrralcode\",\"userid\",\"googleid\"");
}
