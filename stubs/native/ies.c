/*
 * Stand-in for the H3 iES SDK's native library "ies" (libies.so), which IESSDK.init loads and where
 * com.dravaria.emo.PolicyOperate declares its natives. It keeps PolicyOperate's contract: the
 * encrypt functions turn a string into a hex text that the by-key decrypt turns back. The content
 * is XORed with a built-in key (one for getEncrptContent, one for the by-key pair), then written
 * as lowercase hex.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char PLAIN_KEY[] = "ies-content";
static const char STORE_KEY[] = "ies-policy-store";

static jstring encrypt_with(JNIEnv *env, jstring content, const char *key) {
    if (content == NULL) return NULL;
    const char *in = (*env)->GetStringUTFChars(env, content, NULL);
    size_t n = strlen(in), k = strlen(key);
    char *out = malloc(n * 2 + 1);
    static const char hex[] = "0123456789abcdef";
    for (size_t i = 0; i < n; i++) {
        unsigned char c = (unsigned char) in[i] ^ (unsigned char) key[i % k];
        out[2 * i] = hex[c >> 4];
        out[2 * i + 1] = hex[c & 15];
    }
    out[n * 2] = 0;
    (*env)->ReleaseStringUTFChars(env, content, in);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

static int nibble(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* Text that is not hex of even length gives null. */
static jstring decrypt_with(JNIEnv *env, jstring content, const char *key) {
    if (content == NULL) return NULL;
    const char *in = (*env)->GetStringUTFChars(env, content, NULL);
    size_t n = strlen(in), k = strlen(key);
    jstring result = NULL;
    if (n % 2 == 0) {
        char *out = malloc(n / 2 + 1);
        size_t i;
        for (i = 0; i < n / 2; i++) {
            int hi = nibble(in[2 * i]), lo = nibble(in[2 * i + 1]);
            if (hi < 0 || lo < 0) break;
            out[i] = (char) (((hi << 4) | lo) ^ (unsigned char) key[i % k]);
        }
        out[i] = 0;
        if (i == n / 2) result = (*env)->NewStringUTF(env, out);
        free(out);
    }
    (*env)->ReleaseStringUTFChars(env, content, in);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_dravaria_emo_PolicyOperate_getEncrptContent(JNIEnv *env, jclass cls, jstring content) {
    return encrypt_with(env, content, PLAIN_KEY);
}

JNIEXPORT jstring JNICALL
Java_com_dravaria_emo_PolicyOperate_getEncrptContentByKey(JNIEnv *env, jclass cls, jstring content) {
    return encrypt_with(env, content, STORE_KEY);
}

JNIEXPORT jstring JNICALL
Java_com_dravaria_emo_PolicyOperate_getDecrptContentByKey(JNIEnv *env, jclass cls, jstring content) {
    return decrypt_with(env, content, STORE_KEY);
}
