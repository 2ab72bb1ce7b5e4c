/* native-lib: the AES key and IV that AesEncryptor and the tracker server share. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_velvevo_tracker_MainActivity_getSkey(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "vlv7trk4key2s9q1");
}

JNIEXPORT jstring JNICALL
Java_com_velvevo_tracker_MainActivity_getPkey(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "vlv3trk8iv6p2m0z");
}
