/*
 * Stand-in for libtwsmprojection.so, the software projection behind ProjectionService that
 * ScreenProjector falls back to when the hardware encoder can't start. The real library encodes
 * the captured screen; this one sends it raw: startProject connects to the teacher PC, sends the
 * user-info and size packets the Java side sends, asks ProjectionService.scheduleCapture for a
 * screen bitmap, and blocks until the PC sends the quit command or closes. setBitmapInfo sends
 * each bitmap as a frame packet (05 01 00 05, 4-byte big-endian length, ARGB pixels) and asks for
 * the next one. Built by build/native.sh.
 */
#include <jni.h>
#include <netdb.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static volatile int sock = -1;

static void put_int(unsigned char *p, unsigned int v) {
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static int send_all(const void *buf, size_t len) {
    const char *p = buf;
    while (len > 0) {
        ssize_t n = send(sock, p, len, MSG_NOSIGNAL);
        if (n <= 0) return 0;
        p += n; len -= n;
    }
    return 1;
}

static int send_packet(unsigned char type, const void *data, unsigned int len) {
    unsigned char head[8] = {5, 1, 0, type};
    put_int(head + 4, len);
    return send_all(head, 8) && send_all(data, len);
}

static void schedule(JNIEnv *env, jobject thiz, jlong delay) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "scheduleCapture", "(J)V");
    (*env)->CallVoidMethod(env, thiz, m, delay);
}

JNIEXPORT jint JNICALL Java_cn_com_obretec_smartedu_aiclass_manager_project_ProjectionService_startProject(
        JNIEnv *env, jobject thiz, jstring ip, jstring user, jstring port, jint w, jint h, jint pitch) {
    const char *host = (*env)->GetStringUTFChars(env, ip, NULL);
    const char *service = (*env)->GetStringUTFChars(env, port, NULL);
    struct addrinfo hints = {0}, *res = NULL;
    hints.ai_socktype = SOCK_STREAM;
    int fd = -1;
    if (getaddrinfo(host, service, &hints, &res) == 0) {
        fd = socket(res->ai_family, SOCK_STREAM, 0);
        if (fd >= 0 && connect(fd, res->ai_addr, res->ai_addrlen) != 0) { close(fd); fd = -1; }
        freeaddrinfo(res);
    }
    (*env)->ReleaseStringUTFChars(env, ip, host);
    (*env)->ReleaseStringUTFChars(env, port, service);
    if (fd < 0) return -1;
    sock = fd;
    const char *name = (*env)->GetStringUTFChars(env, user, NULL);
    int ok = send_packet(6, name, strlen(name));
    (*env)->ReleaseStringUTFChars(env, user, name);
    int sizes[5] = {w, h, w, h, 4};
    for (int i = 0; i < 5 && ok; i++) {
        unsigned char v[4];
        put_int(v, sizes[i]);
        ok = send_packet(i, v, 4);
    }
    if (ok) {
        schedule(env, thiz, 0);
        unsigned char cmd[4];
        while (recv(fd, cmd, 4, MSG_WAITALL) == 4 && !(cmd[0] == 5 && cmd[1] == 1 && cmd[2] == 0 && cmd[3] == 7)) {
        }
    }
    sock = -1;
    close(fd);
    return ok ? 0 : -1;
}

JNIEXPORT void JNICALL Java_cn_com_obretec_smartedu_aiclass_manager_project_ProjectionService_setBitmapInfo(
        JNIEnv *env, jobject thiz, jobject bitmap) {
    if (sock < 0) return;
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"), pixels, 0, w, 0, 0, w, h);
    jint *argb = (*env)->GetIntArrayElements(env, pixels, NULL);
    int ok = send_packet(5, argb, w * h * 4);
    (*env)->ReleaseIntArrayElements(env, pixels, argb, JNI_ABORT);
    if (ok) schedule(env, thiz, 500);
}
