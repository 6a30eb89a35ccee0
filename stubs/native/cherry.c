/*
 * Stand-in for the native library "cherry" that com.renbevia.MainActivity loads (not the real
 * one): its two native methods, doing nothing. build/android.sh compiles it with gcc into
 * target/native, which the tests and the start command put on java.library.path.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_renbevia_MainActivity_init(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_renbevia_MainActivity_releaseApp(JNIEnv *env, jobject thiz) {
}
