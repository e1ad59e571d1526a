/*
 * Stand-in for the native "decoder" library of AndroidDecoder. The real library decrypts and
 * decodes RAOP audio (RTP, AES, ALAC); that is not rebuilt here. This one takes RTP datagrams on
 * the UDP port that decodeInit returns and hands their payload on as 16-bit PCM, with the volume
 * (dB) applied and silence while muted.
 */
#include <jni.h>
#include <math.h>
#include <string.h>
#include <unistd.h>
#include <fcntl.h>
#include <poll.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define RTP_HEADER 12

static int sock = -1;
static int wake[2] = { -1, -1 };
static volatile int muted;
static volatile double volume_db;
static volatile int start_fill;

JNIEXPORT jint JNICALL Java_com_evvera_android_airbubble_AndroidDecoder_decodeInit(JNIEnv *env, jobject self,
        jbyteArray key, jbyteArray iv, jstring host, jint port, jint control_port, jint timing_port, jint fill) {
    struct sockaddr_in addr;
    socklen_t len = sizeof(addr);
    (void) env; (void) self; (void) key; (void) iv; (void) host; (void) port; (void) control_port; (void) timing_port;

    start_fill = fill;
    sock = socket(AF_INET, SOCK_DGRAM, 0);
    if (sock < 0)
        return 0;
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_ANY);
    if (bind(sock, (struct sockaddr *) &addr, sizeof(addr)) < 0 || getsockname(sock, (struct sockaddr *) &addr, &len) < 0
            || pipe(wake) < 0) {
        close(sock);
        sock = -1;
        return 0;
    }
    fcntl(wake[0], F_SETFL, O_NONBLOCK);
    return ntohs(addr.sin_port);
}

JNIEXPORT jint JNICALL Java_com_evvera_android_airbubble_AndroidDecoder_decodeGetAudioChunk(JNIEnv *env, jobject self,
        jbyteArray chunk) {
    unsigned char packet[4096 + RTP_HEADER];
    struct pollfd fds[2] = { { sock, POLLIN, 0 }, { wake[0], POLLIN, 0 } };
    char drain[16];
    double gain;
    jint capacity = (*env)->GetArrayLength(env, chunk);
    jbyte *out;
    ssize_t n;
    int i, samples;
    (void) self;

    if (sock < 0 || poll(fds, 2, 100) <= 0)
        return 0;
    if (fds[1].revents & POLLIN) {
        while (read(wake[0], drain, sizeof(drain)) > 0)
            ;
        return 0;
    }
    n = recv(sock, packet, sizeof(packet), 0);
    if (n <= RTP_HEADER)
        return 0;
    gain = pow(10.0, volume_db / 20.0);
    samples = (int) (n - RTP_HEADER) / 2;
    if (samples > capacity / 2)
        samples = capacity / 2;
    out = (*env)->GetByteArrayElements(env, chunk, NULL);
    for (i = 0; i < samples; i++) {
        const unsigned char *s = packet + RTP_HEADER + 2 * i;
        double v = muted ? 0 : (short) (s[0] | (s[1] << 8)) * gain;
        short pcm = v > 32767 ? 32767 : v < -32768 ? -32768 : (short) v;
        out[2 * i] = (jbyte) (pcm & 0xff);
        out[2 * i + 1] = (jbyte) ((pcm >> 8) & 0xff);
    }
    (*env)->ReleaseByteArrayElements(env, chunk, out, 0);
    return samples * 2;
}

JNIEXPORT jint JNICALL Java_com_evvera_android_airbubble_AndroidDecoder_decodeClose(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    if (sock >= 0) {
        close(sock);
        close(wake[0]);
        close(wake[1]);
    }
    sock = -1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_evvera_android_airbubble_AndroidDecoder_decodeAbort(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    if (sock >= 0 && write(wake[1], "x", 1) < 0)
        return;
}

JNIEXPORT void JNICALL Java_com_evvera_android_airbubble_AndroidDecoder_decodeFlush(JNIEnv *env, jobject self) {
    unsigned char packet[4096 + RTP_HEADER];
    (void) env; (void) self;
    if (sock >= 0)
        while (recv(sock, packet, sizeof(packet), MSG_DONTWAIT) > 0)
            ;
}

JNIEXPORT void JNICALL Java_com_evvera_android_airbubble_AndroidDecoder_decodeSetMute(JNIEnv *env, jobject self,
        jboolean flag) {
    (void) env; (void) self;
    muted = flag;
}

JNIEXPORT void JNICALL Java_com_evvera_android_airbubble_AndroidDecoder_decodeSetVolume(JNIEnv *env, jobject self,
        jdouble volume) {
    (void) env; (void) self;
    volume_db = volume;
}

JNIEXPORT void JNICALL Java_com_evvera_android_airbubble_AndroidDecoder_decodeSetStartFill(JNIEnv *env, jobject self,
        jint fill) {
    (void) env; (void) self;
    start_fill = fill;
}
