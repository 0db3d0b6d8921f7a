/*
 * Native UUID generator behind DeviceManager.generateUUID(): a random (version 4) UUID from the
 * system's random source.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL
Java_com_obvara_android_obvara_device_DeviceManager_generateUUID(JNIEnv *env, jobject self)
{
    unsigned char b[16];
    char text[37];
    FILE *random = fopen("/dev/urandom", "rb");
    if (random == NULL || fread(b, 1, sizeof b, random) != sizeof b) {
        if (random != NULL) fclose(random);
        return NULL;
    }
    fclose(random);
    b[6] = (b[6] & 0x0f) | 0x40;
    b[8] = (b[8] & 0x3f) | 0x80;
    snprintf(text, sizeof text,
             "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
             b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7],
             b[8], b[9], b[10], b[11], b[12], b[13], b[14], b[15]);
    return (*env)->NewStringUTF(env, text);
}
