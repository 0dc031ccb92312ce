/*
 * Stand-in for the monitoring vendor's native library empcomm-combined, which a device gets with
 * the vendor's client and no registry serves. The build (gcc) makes it into
 * target/native/libempcomm-combined.so, on the tests' java.library.path, so that
 * System.loadLibrary("empcomm-combined") succeeds here as on such a device. The stand-in EMPClient
 * is plain Java and calls nothing in it, so it only tells the JVM the JNI version it needs.
 */
int JNI_OnLoad(void *vm, void *reserved) {
    return 0x00010006; /* JNI_VERSION_1_6 */
}
