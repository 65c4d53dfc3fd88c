/*
 * Stand-in for libtwsmremoteshared.so (and the FFmpeg libraries it sits on), the remote-desk
 * decoder behind com.zalbera.aischool.logic.remote.manager.RemoteNative. The real library decodes
 * the teacher PC's video stream; this one takes the raw test frames the stand-in server
 * (stubs/teacherpc/RemoteDeskServer) sends: width*height RGB565 pixels, little-endian, and draws
 * them into the view's bitmap with Bitmap.setPixels. Built by build/native.sh.
 */
#include <jni.h>
#include <stdlib.h>

static int frame_width, frame_height;

JNIEXPORT void JNICALL Java_com_zalbera_aischool_logic_remote_manager_RemoteNative_Init(JNIEnv *env, jobject thiz, jint w, jint h) {
    frame_width = w;
    frame_height = h;
}

JNIEXPORT void JNICALL Java_com_zalbera_aischool_logic_remote_manager_RemoteNative_Deinit(JNIEnv *env, jobject thiz) {
    frame_width = frame_height = 0;
}

/* 1 = a picture was drawn, 0 = no picture (data shorter than one frame). */
JNIEXPORT jint JNICALL Java_com_zalbera_aischool_logic_remote_manager_RemoteNative_DecodeFrame(JNIEnv *env, jobject thiz, jobject bitmap, jbyteArray data, jint size) {
    int n = frame_width * frame_height;
    if (n <= 0 || size < n * 2) return 0;
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    jint *argb = malloc(sizeof(jint) * n);
    for (int i = 0; i < n; i++) {
        int p = (in[2 * i] & 0xff) | ((in[2 * i + 1] & 0xff) << 8);
        int r = (p >> 11) & 0x1f, g = (p >> 5) & 0x3f, b = p & 0x1f;
        argb[i] = (jint) (0xff000000u | (r << 19 | (r >> 2) << 16) | (g << 10 | (g >> 4) << 8) | (b << 3 | b >> 2));
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    jintArray pixels = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, pixels, 0, n, argb);
    free(argb);
    jmethodID setPixels = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, setPixels, pixels, 0, frame_width, 0, 0, frame_width, frame_height);
    return (*env)->ExceptionCheck(env) ? 0 : 1;
}
