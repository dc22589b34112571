/*
 * A stand-in for the absent native engine of the Evvivo SDK (libnativesdk), not the real engine.
 * It recognizes nothing: it gives every native method of com.evvivo a function, keeps small peers
 * behind the nativePtr fields, answers the getters with plain values and sends the Java side the
 * callbacks it waits for:
 *  - a target collection whose file exists (a file path, or an asset under file:///android_asset/)
 *    loads; one that does not fails with a message; remote collections are not fetched;
 *  - a tracker created on a loaded collection is initialized, otherwise it fails;
 *  - the cloud recognition server is not reached, so cloud services fail to initialize;
 *  - the camera service is started when the renderer resumes and stopped when it pauses;
 *  - registered plugins are initialized at once, paused and resumed with the renderer and destroyed
 *    when removed or with the SDK; the enabled ones get each camera frame (with no data) and, on
 *    each update, the recognized targets (none).
 * It accepts no licence key and sends no usage request.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define STANDIN_VERSION "stand-in"
#define ASSET_PREFIX "file:///android_asset/"
#define FILE_PREFIX "file://"

/* ---------------------------------------------------------------- peers */

typedef struct PluginRef {
    jobject plugin; /* global ref */
    struct PluginRef *next;
} PluginRef;

typedef struct {
    jobject serviceManager; /* global ref, set by createEvvivoCore */
    jobject assetManager;   /* global ref, set by createEvvivoCore */
    int cameraInitialized;
    PluginRef *plugins;     /* in the order of registration */
    jlong pausedAt;         /* milliseconds of the last pause, 0 before any */
} Sdk;

typedef struct {
    Sdk *sdk;
} Renderer;

typedef struct Resource {
    jobject resource; /* global ref */
    int loaded;
    struct Resource *next;
} Resource;

typedef struct {
    jobject manager; /* global ref, set by setupCallback */
    Sdk *sdk;
    Resource *resources;
} TrackerManager;

typedef struct {
    Sdk *sdk; /* handed over as the camera service pointer */
} CameraInterface;

typedef struct {
    int unused;
} Peer;

static void setPtr(JNIEnv *env, jobject obj, void *ptr) {
    jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "nativePtr", "J");
    if (fid != NULL) {
        (*env)->SetLongField(env, obj, fid, (jlong) (intptr_t) ptr);
    }
}

static void *getPtr(JNIEnv *env, jobject obj) {
    jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "nativePtr", "J");
    return fid == NULL ? NULL : (void *) (intptr_t) (*env)->GetLongField(env, obj, fid);
}

static void freePtr(JNIEnv *env, jobject obj) {
    free(getPtr(env, obj));
    setPtr(env, obj, NULL);
}

/* Calls a void Java method of obj; any Java exception stays pending for the caller. */
static void callVoid(JNIEnv *env, jobject obj, const char *name, const char *sig, ...) {
    jmethodID mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    va_list args;
    if (mid == NULL) {
        return;
    }
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, obj, mid, args);
    va_end(args);
}

static void callWithMessage(JNIEnv *env, jobject obj, const char *name, const char *message) {
    jstring msg = (*env)->NewStringUTF(env, message);
    callVoid(env, obj, name, "(Ljava/lang/String;)V", msg);
}

/* Calls a void method of each registered plugin (only the enabled ones if asked) until one throws. */
static void callPlugins(JNIEnv *env, Sdk *sdk, int enabledOnly, const char *name, const char *sig, ...) {
    va_list args;
    for (PluginRef *p = sdk == NULL ? NULL : sdk->plugins; p != NULL && !(*env)->ExceptionCheck(env); p = p->next) {
        jclass cls = (*env)->GetObjectClass(env, p->plugin);
        if (enabledOnly && !(*env)->CallBooleanMethod(env, p->plugin, (*env)->GetMethodID(env, cls, "isEnabled", "()Z"))) {
            continue;
        }
        va_start(args, sig);
        (*env)->CallVoidMethodV(env, p->plugin, (*env)->GetMethodID(env, cls, name, sig), args);
        va_end(args);
    }
}

/* Unlinks a plugin and destroys it. */
static void dropPlugin(JNIEnv *env, PluginRef **link) {
    PluginRef *gone = *link;
    *link = gone->next;
    callVoid(env, gone->plugin, "destroy", "()V");
    (*env)->DeleteGlobalRef(env, gone->plugin);
    free(gone);
}

static jlong nowMillis(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return (jlong) t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

/* ---------------------------------------------------------------- EvvivoSDKInternal */

JNIEXPORT void JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_createNative(JNIEnv *env, jobject self) {
    setPtr(env, self, calloc(1, sizeof(Sdk)));
}

JNIEXPORT void JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_destroyNative(JNIEnv *env, jobject self) {
    Sdk *sdk = getPtr(env, self);
    if (sdk == NULL) {
        return;
    }
    if (sdk->serviceManager != NULL) {
        jstring name = (*env)->NewStringUTF(env, "camera");
        callVoid(env, sdk->serviceManager, "teardownService", "(Ljava/lang/String;)V", name);
        if ((*env)->ExceptionCheck(env)) {
            return;
        }
        (*env)->DeleteGlobalRef(env, sdk->serviceManager);
    }
    if (sdk->assetManager != NULL) {
        (*env)->DeleteGlobalRef(env, sdk->assetManager);
    }
    while (sdk->plugins != NULL) {
        dropPlugin(env, &sdk->plugins);
    }
    freePtr(env, self);
}

JNIEXPORT void JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_clearCacheInternal(JNIEnv *env, jobject self) {
    /* the stand-in keeps no cache */
}

JNIEXPORT jlong JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_getServiceManagerPtr(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) getPtr(env, self);
}

JNIEXPORT jlong JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_getPluginManagerPtr(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) getPtr(env, self);
}

JNIEXPORT jlong JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_getRendererInterfacePtr(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) getPtr(env, self);
}

JNIEXPORT jlong JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_getNativeSDKPtr(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) getPtr(env, self);
}

JNIEXPORT void JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_createEvvivoCore(JNIEnv *env, jobject self,
        jobject serviceManager, jobject assetManager, jstring sessionFolder, jstring storagePath,
        jstring androidVersion, jboolean landscape) {
    Sdk *sdk = getPtr(env, self);
    if (sdk == NULL) {
        return;
    }
    sdk->serviceManager = (*env)->NewGlobalRef(env, serviceManager);
    sdk->assetManager = assetManager == NULL ? NULL : (*env)->NewGlobalRef(env, assetManager);
}

JNIEXPORT void JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_startEvvivoCore(JNIEnv *env, jobject self,
        jstring licenseKey, jstring applicationIdentifier, jstring origin) {
    /* No key is accepted: the core runs unlicensed. */
    fprintf(stderr, "nativesdk stand-in: licence key not accepted, running unlicensed\n");
}

JNIEXPORT jboolean JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_getDoTracking(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_trackingOriginIdentifierFromString(JNIEnv *env, jobject self, jstring origin) {
    return origin;
}

JNIEXPORT jstring JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_trackingPlatformIdentifierFromString(JNIEnv *env, jobject self, jstring platform) {
    return platform;
}

JNIEXPORT jboolean JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_sendUsageTrackingRequest(JNIEnv *env, jobject self,
        jstring sdkVersion, jstring origin, jstring platform, jstring manufacturer, jstring model, jfloat fov) {
    /* nothing is sent */
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_evvivo_internal_EvvivoSDKInternal_getVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, STANDIN_VERSION);
}

/* ---------------------------------------------------------------- NativeSDKBuildInformationInternal */

JNIEXPORT void JNICALL Java_com_evvivo_util_internal_NativeSDKBuildInformationInternal_createNative(JNIEnv *env, jobject self) {
    setPtr(env, self, calloc(1, sizeof(Peer)));
}

JNIEXPORT void JNICALL Java_com_evvivo_util_internal_NativeSDKBuildInformationInternal_destroyNative(JNIEnv *env, jobject self) {
    freePtr(env, self);
}

JNIEXPORT jstring JNICALL Java_com_evvivo_util_internal_NativeSDKBuildInformationInternal_getSDKVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, STANDIN_VERSION);
}

JNIEXPORT jstring JNICALL Java_com_evvivo_util_internal_NativeSDKBuildInformationInternal_getBuildNumber(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "0");
}

JNIEXPORT jstring JNICALL Java_com_evvivo_util_internal_NativeSDKBuildInformationInternal_getBuildDate(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, __DATE__);
}

JNIEXPORT jstring JNICALL Java_com_evvivo_util_internal_NativeSDKBuildInformationInternal_getBuildConfiguration(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, STANDIN_VERSION);
}

JNIEXPORT jstring JNICALL Java_com_evvivo_util_internal_NativeSDKBuildInformationInternal_toJSONString(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "{\"sdkVersion\":\"" STANDIN_VERSION "\",\"buildNumber\":\"0\",\"buildDate\":\"" __DATE__
        "\",\"buildConfiguration\":\"" STANDIN_VERSION "\"}");
}

/* ---------------------------------------------------------------- NativeRenderer */

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_createNative(JNIEnv *env, jobject self) {
    setPtr(env, self, calloc(1, sizeof(Renderer)));
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_destroyNative(JNIEnv *env, jobject self) {
    freePtr(env, self);
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_setRendererInterface(JNIEnv *env, jobject self, jlong ptr) {
    Renderer *r = getPtr(env, self);
    if (r != NULL) {
        r->sdk = (Sdk *) (intptr_t) ptr;
    }
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_setRenderingAPI(JNIEnv *env, jobject self, jint api) {
}

/* The render loop needs the camera: it is created once and started on resume. */
JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_onResume(JNIEnv *env, jobject self) {
    Renderer *r = getPtr(env, self);
    jstring name;
    jmethodID mid;
    if (r == NULL || r->sdk == NULL || r->sdk->serviceManager == NULL) {
        return;
    }
    /* plugins resume before the camera starts and are told how long the SDK was paused, in ms */
    callPlugins(env, r->sdk, 0, "resume", "(J)V", r->sdk->pausedAt == 0 ? (jlong) 0 : nowMillis() - r->sdk->pausedAt);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    name = (*env)->NewStringUTF(env, "camera");
    if (!r->sdk->cameraInitialized) {
        mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, r->sdk->serviceManager), "initService", "(Ljava/lang/String;J)J");
        (*env)->CallLongMethod(env, r->sdk->serviceManager, mid, name, (jlong) (intptr_t) r->sdk);
        if ((*env)->ExceptionCheck(env)) {
            return;
        }
        r->sdk->cameraInitialized = 1;
    }
    mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, r->sdk->serviceManager), "startService", "(Ljava/lang/String;)Z");
    (*env)->CallBooleanMethod(env, r->sdk->serviceManager, mid, name);
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_onPause(JNIEnv *env, jobject self) {
    Renderer *r = getPtr(env, self);
    if (r == NULL || r->sdk == NULL) {
        return;
    }
    if (r->sdk->serviceManager != NULL && r->sdk->cameraInitialized) {
        callVoid(env, r->sdk->serviceManager, "stopService", "(Ljava/lang/String;)V", (*env)->NewStringUTF(env, "camera"));
    }
    /* plugins pause once the camera has stopped */
    r->sdk->pausedAt = nowMillis();
    callPlugins(env, r->sdk, 0, "pause", "()V");
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_onSurfaceCreated(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_onSurfaceChanged(JNIEnv *env, jobject self, jint width, jint height, jint rotation) {
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_onDrawFrame(JNIEnv *env, jobject self) {
    /* nothing is drawn */
}

/* Nothing is recognized: the enabled plugins get an empty array of targets. */
JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_onUpdate(JNIEnv *env, jobject self) {
    Renderer *r = getPtr(env, self);
    jclass target;
    if (r == NULL || r->sdk == NULL || r->sdk->plugins == NULL) {
        return;
    }
    target = (*env)->FindClass(env, "com/evvivo/common/tracking/RecognizedTarget");
    if (target != NULL) {
        callPlugins(env, r->sdk, 1, "update", "([Lcom/evvivo/common/tracking/RecognizedTarget;)V", (*env)->NewObjectArray(env, 0, target, NULL));
    }
}

JNIEXPORT void JNICALL Java_com_evvivo_common_rendering_internal_NativeRenderer_onScreenOrientationUpdate(JNIEnv *env, jobject self, jint orientation) {
}

/* ---------------------------------------------------------------- AndroidCameraInterface */

#define CAMERA(env, self) ((CameraInterface *) getPtr(env, self))

/* The stand-in's frames carry no data: the enabled plugins get an empty Frame for each. */
static void frameToPlugins(JNIEnv *env, jobject self) {
    CameraInterface *c = CAMERA(env, self);
    jclass frame;
    if (c == NULL || c->sdk == NULL || c->sdk->plugins == NULL) {
        return;
    }
    frame = (*env)->FindClass(env, "com/evvivo/common/tracking/Frame");
    if (frame != NULL) {
        callPlugins(env, c->sdk, 1, "cameraFrameAvailable", "(Lcom/evvivo/common/tracking/Frame;)V",
            (*env)->NewObject(env, frame, (*env)->GetMethodID(env, frame, "<init>", "()V")));
    }
}

JNIEXPORT void JNICALL Java_com_evvivo_common_camera_internal_AndroidCameraInterface_createNative(JNIEnv *env, jobject self) {
    setPtr(env, self, calloc(1, sizeof(CameraInterface)));
}

JNIEXPORT void JNICALL Java_com_evvivo_common_camera_internal_AndroidCameraInterface_destroyNative(JNIEnv *env, jobject self) {
    freePtr(env, self);
}

JNIEXPORT void JNICALL Java_com_evvivo_common_camera_internal_AndroidCameraInterface_setCameraServicePointer(JNIEnv *env, jobject self, jlong ptr) {
    CameraInterface *c = CAMERA(env, self);
    if (c != NULL) c->sdk = (Sdk *) (intptr_t) ptr;
}

JNIEXPORT void JNICALL Java_com_evvivo_common_camera_internal_AndroidCameraInterface_update(JNIEnv *env, jobject self, jbyteArray frame, jint length) {
    frameToPlugins(env, self);
}

JNIEXPORT void JNICALL Java_com_evvivo_common_camera_internal_AndroidCameraInterface_updateYUV(JNIEnv *env, jobject self,
        jobject y, jobject u, jobject v, jint width, jint height, jint rowStride) {
    frameToPlugins(env, self);
}

JNIEXPORT void JNICALL Java_com_evvivo_common_camera_internal_AndroidCameraInterface_updatePreviewSize(JNIEnv *env, jobject self, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_evvivo_common_camera_internal_AndroidCameraInterface_setCameraLandscape(JNIEnv *env, jobject self, jboolean landscape) {
}

JNIEXPORT void JNICALL Java_com_evvivo_common_camera_internal_AndroidCameraInterface_setCameraMirrored(JNIEnv *env, jobject self, jboolean mirrored) {
}

JNIEXPORT void JNICALL Java_com_evvivo_common_camera_internal_AndroidCameraInterface_setSensorPositioning(JNIEnv *env, jobject self, jboolean back, jboolean front) {
}

JNIEXPORT void JNICALL Java_com_evvivo_common_camera_internal_AndroidCameraInterface_stopCamera(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_evvivo_common_camera_internal_AndroidCameraInterface_updateCameraFieldOfView(JNIEnv *env, jobject self, jfloat fov) {
}

JNIEXPORT void JNICALL Java_com_evvivo_common_camera_internal_AndroidCameraInterface_setCoreRendering(JNIEnv *env, jobject self, jboolean coreRendering) {
}

JNIEXPORT void JNICALL Java_com_evvivo_common_camera_internal_AndroidCameraInterface_setTargetTextureId(JNIEnv *env, jobject self, jint textureId) {
}

/* ---------------------------------------------------------------- AndroidDeviceMotionInterface */

JNIEXPORT void JNICALL Java_com_evvivo_common_services_sensors_internal_AndroidDeviceMotionInterface_createNative(JNIEnv *env, jobject self) {
    setPtr(env, self, calloc(1, sizeof(Peer)));
}

JNIEXPORT void JNICALL Java_com_evvivo_common_services_sensors_internal_AndroidDeviceMotionInterface_destroyNative(JNIEnv *env, jobject self) {
    freePtr(env, self);
}

JNIEXPORT void JNICALL Java_com_evvivo_common_services_sensors_internal_AndroidDeviceMotionInterface_onDeviceOrientationChanged(JNIEnv *env, jobject self, jfloatArray values) {
}

JNIEXPORT void JNICALL Java_com_evvivo_common_services_sensors_internal_AndroidDeviceMotionInterface_onDeviceRotationChanged(JNIEnv *env, jobject self, jfloatArray values) {
}

/* ---------------------------------------------------------------- PluginManagerInternal */

JNIEXPORT void JNICALL Java_com_evvivo_common_plugins_internal_PluginManagerInternal_registerPlugin(JNIEnv *env, jobject self, jobject plugin) {
    Sdk *sdk = getPtr(env, self);
    PluginRef **link = sdk == NULL ? NULL : &sdk->plugins;
    if (link == NULL || plugin == NULL) {
        return;
    }
    while (*link != NULL) {
        link = &(*link)->next;
    }
    *link = calloc(1, sizeof(PluginRef));
    (*link)->plugin = (*env)->NewGlobalRef(env, plugin);
    callVoid(env, plugin, "initialize", "()V");
}

JNIEXPORT void JNICALL Java_com_evvivo_common_plugins_internal_PluginManagerInternal_removePlugin(JNIEnv *env, jobject self, jobject plugin) {
    Sdk *sdk = getPtr(env, self);
    for (PluginRef **link = sdk == NULL ? NULL : &sdk->plugins; link != NULL && *link != NULL; link = &(*link)->next) {
        if ((*env)->IsSameObject(env, (*link)->plugin, plugin)) {
            dropPlugin(env, link);
            return;
        }
    }
}

/* ---------------------------------------------------------------- ImageTargetInternal */

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_ImageTargetInternal_createNative(JNIEnv *env, jobject self) {
    setPtr(env, self, calloc(1, sizeof(Peer)));
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_ImageTargetInternal_destroyNative(JNIEnv *env, jobject self) {
    freePtr(env, self);
}

/* Distance between the translations of two 4x4 column-major matrices, in units of a target height. */
JNIEXPORT jfloat JNICALL Java_com_evvivo_tracker_internal_ImageTargetInternal_calculateRealWorldDistanceBetweenMatrix4Origins(JNIEnv *env, jobject self,
        jfloatArray m1, jfloatArray m2, jfloat physicalHeight) {
    float a[16], b[16];
    double dx, dy, dz, d2, d;
    if (m1 == NULL || m2 == NULL || (*env)->GetArrayLength(env, m1) < 16 || (*env)->GetArrayLength(env, m2) < 16) {
        return 0.0f;
    }
    (*env)->GetFloatArrayRegion(env, m1, 0, 16, a);
    (*env)->GetFloatArrayRegion(env, m2, 0, 16, b);
    dx = a[12] - b[12];
    dy = a[13] - b[13];
    dz = a[14] - b[14];
    d2 = dx * dx + dy * dy + dz * dz;
    /* square root by Newton steps, so no libm is needed */
    d = d2 > 1.0 ? d2 : 1.0;
    for (int i = 0; i < 64 && d2 > 0.0; i++) {
        d = 0.5 * (d + d2 / d);
    }
    return (jfloat) ((d2 > 0.0 ? d : 0.0) * physicalHeight);
}

/* ---------------------------------------------------------------- TrackerManagerInternal */

static TrackerManager *manager(JNIEnv *env, jobject self) {
    return (TrackerManager *) getPtr(env, self);
}

static Resource *findResource(JNIEnv *env, TrackerManager *tm, jobject resource) {
    for (Resource *r = tm == NULL ? NULL : tm->resources; r != NULL; r = r->next) {
        if ((*env)->IsSameObject(env, r->resource, resource)) {
            return r;
        }
    }
    return NULL;
}

static int startsWith(const char *s, const char *prefix) {
    return strncmp(s, prefix, strlen(prefix)) == 0;
}

/* An asset exists when the Java AssetManager can open it. */
static int assetExists(JNIEnv *env, jobject assetManager, const char *name) {
    jmethodID open, close;
    jobject stream;
    if (assetManager == NULL) {
        return 0;
    }
    open = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, assetManager), "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
    stream = (*env)->CallObjectMethod(env, assetManager, open, (*env)->NewStringUTF(env, name));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    if (stream == NULL) {
        return 0;
    }
    close = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, stream), "close", "()V");
    (*env)->CallVoidMethod(env, stream, close);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
    return 1;
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_createNative(JNIEnv *env, jobject self) {
    setPtr(env, self, calloc(1, sizeof(TrackerManager)));
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_destroyNative(JNIEnv *env, jobject self) {
    TrackerManager *tm = manager(env, self);
    if (tm == NULL) {
        return;
    }
    while (tm->resources != NULL) {
        Resource *next = tm->resources->next;
        (*env)->DeleteGlobalRef(env, tm->resources->resource);
        free(tm->resources);
        tm->resources = next;
    }
    if (tm->manager != NULL) {
        (*env)->DeleteGlobalRef(env, tm->manager);
    }
    freePtr(env, self);
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_setupCallback(JNIEnv *env, jobject self, jobject callback) {
    TrackerManager *tm = manager(env, self);
    if (tm != NULL) tm->manager = (*env)->NewGlobalRef(env, callback);
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_setNativeSDK(JNIEnv *env, jobject self, jlong ptr) {
    TrackerManager *tm = manager(env, self);
    if (tm != NULL) tm->sdk = (Sdk *) (intptr_t) ptr;
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_registerTargetCollectionResourceInCore(JNIEnv *env, jobject self,
        jobject resource, jstring jpath) {
    TrackerManager *tm = manager(env, self);
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    char message[1024];
    int exists = 0;
    struct stat st;
    Resource *entry;

    if (startsWith(path, ASSET_PREFIX)) {
        exists = assetExists(env, tm == NULL || tm->sdk == NULL ? NULL : tm->sdk->assetManager, path + strlen(ASSET_PREFIX));
        snprintf(message, sizeof message, "Target collection not found in the assets: %s", path);
    } else if (startsWith(path, FILE_PREFIX)) {
        exists = stat(path + strlen(FILE_PREFIX), &st) == 0 && S_ISREG(st.st_mode);
        snprintf(message, sizeof message, "Target collection file not found: %s", path);
    } else {
        snprintf(message, sizeof message, "Remote target collections are not loaded by this stand-in: %s", path);
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);

    entry = calloc(1, sizeof(Resource));
    entry->resource = (*env)->NewGlobalRef(env, resource);
    entry->loaded = exists;
    if (tm != NULL) {
        entry->next = tm->resources;
        tm->resources = entry;
    }

    if (exists) {
        callVoid(env, resource, "targetCollectionResourceInitialized", "()V");
    } else {
        callWithMessage(env, resource, "targetCollectionResourceFailed", message);
    }
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_destroyTargetCollectionResourceInternal(JNIEnv *env, jobject self, jobject resource) {
    TrackerManager *tm = manager(env, self);
    Resource **link = tm == NULL ? NULL : &tm->resources;
    while (link != NULL && *link != NULL) {
        if ((*env)->IsSameObject(env, (*link)->resource, resource)) {
            Resource *gone = *link;
            *link = gone->next;
            (*env)->DeleteGlobalRef(env, gone->resource);
            free(gone);
            return;
        }
        link = &(*link)->next;
    }
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_cancelInternal(JNIEnv *env, jobject self, jobject resource) {
    /* loading is finished at registration, nothing is left to cancel */
}

/* A tracker on a loaded collection is initialized; on any other it fails. */
static void initializeOnResource(JNIEnv *env, jobject self, jobject tracker, jobject resource) {
    Resource *r = findResource(env, manager(env, self), resource);
    if (r != NULL && r->loaded) {
        callVoid(env, tracker, "trackerInitialized", "()V");
    } else {
        callWithMessage(env, tracker, "trackerFailed", "The target collection resource is not loaded.");
    }
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_registerImageTrackerWithTargetCollectionResourceInCore(JNIEnv *env, jobject self,
        jobject tracker, jobject resource, jobjectArray extendedTargets, jint rangeExtension, jint maxTargets, jint threshold,
        jobjectArray targetNames, jintArray targetHeights) {
    initializeOnResource(env, self, tracker, resource);
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_registerObjectTrackerWithTargetCollectionResourceInCore(JNIEnv *env, jobject self,
        jobject tracker, jobject resource) {
    initializeOnResource(env, self, tracker, resource);
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_registerImageTrackerWithCloudRecognitionServiceInCore(JNIEnv *env, jobject self,
        jobject tracker, jobject service, jobjectArray extendedTargets, jint rangeExtension, jobjectArray targetNames, jintArray targetHeights) {
    jmethodID mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, service), "isInitialized", "()Z");
    if ((*env)->CallBooleanMethod(env, service, mid)) {
        callVoid(env, tracker, "trackerInitialized", "()V");
    } else if (!(*env)->ExceptionCheck(env)) {
        callWithMessage(env, tracker, "trackerFailed", "The cloud recognition service is not initialized.");
    }
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_registerCloudRecognitionServiceInCore(JNIEnv *env, jobject self,
        jobject service, jstring clientToken, jstring targetCollectionId, jstring serverURL) {
    callWithMessage(env, service, "cloudRecognitionServiceFailed", "The cloud recognition server is not reached by this stand-in.");
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_recognizeInternal(JNIEnv *env, jobject self, jobject service) {
    jclass codes = (*env)->FindClass(env, "com/evvivo/tracker/internal/ErrorCodes");
    jint code;
    if (codes == NULL) {
        return;
    }
    code = (*env)->GetStaticIntField(env, codes, (*env)->GetStaticFieldID(env, codes, "RECOGNITION_ERROR", "I"));
    callVoid(env, service, "recognitionFailed", "(ILjava/lang/String;)V", code,
        (*env)->NewStringUTF(env, "The cloud recognition server is not reached by this stand-in."));
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_startContinuousRecognitionInternal(JNIEnv *env, jobject self, jobject service, jint interval) {
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_stopContinuousRecognitionInternal(JNIEnv *env, jobject self, jobject service) {
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_registerInstantTrackerInCore(JNIEnv *env, jobject self,
        jobject tracker, jfloat deviceHeight, jfloat planeOrientation) {
}

/* A requested state is taken at once and reported back. */
JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_setStateInternal(JNIEnv *env, jobject self, jobject tracker, jint state) {
    callVoid(env, tracker, "changedState", "(I)V", state);
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_setDeviceHeightAboveGroundInternal(JNIEnv *env, jobject self, jobject tracker, jfloat height) {
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_setInstantTrackingPlaneOrientationInternal(JNIEnv *env, jobject self, jobject tracker, jfloat degrees) {
}

/* No point cloud exists, so the coordinate stays empty (all components null). */
JNIEXPORT jobject JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_convertScreenCoordinateToPointCloudCoordinate(JNIEnv *env, jobject self, jfloat x, jfloat y) {
    jclass vector3 = (*env)->FindClass(env, "com/evvivo/common/util/Vector3");
    if (vector3 == NULL) {
        return NULL;
    }
    return (*env)->NewObject(env, vector3, (*env)->GetMethodID(env, vector3, "<init>", "()V"));
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_destroyImageTrackerInternal(JNIEnv *env, jobject self, jobject tracker) {
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_destroyObjectTrackerInternal(JNIEnv *env, jobject self, jobject tracker) {
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_destroyInstantTrackerInternal(JNIEnv *env, jobject self, jobject tracker) {
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_destroyCloudRecognitionServiceInternal(JNIEnv *env, jobject self, jobject service) {
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_setExtendedTargetsInternal(JNIEnv *env, jobject self,
        jobject tracker, jobjectArray toBeRemoved, jobjectArray toBeActivated) {
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_setDistanceChangedThresholdInternal(JNIEnv *env, jobject self, jobject tracker, jint threshold) {
}

JNIEXPORT void JNICALL Java_com_evvivo_tracker_internal_TrackerManagerInternal_stopExtendedTrackingInternal(JNIEnv *env, jobject self) {
}
