/*
 * Native half of qualerix.os.RKMemoryFile: an anonymous shared-memory file whose first 128 bytes
 * are a head (total length, flag, payload size and a lock shared between processes), followed by
 * the payload. Java holds a mapping as an int handle into the table below; 0 means none.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <sys/mman.h>
#include <unistd.h>

#define HEAD_SIZE 128
#define MAX_MAPPINGS 1024

struct memory_head {
    int32_t length;
    int32_t flag;
    int32_t payload;
    pthread_mutex_t lock;
};

_Static_assert(sizeof(struct memory_head) <= HEAD_SIZE, "head must fit in 128 bytes");

static struct mapping {
    uint8_t *base;
    size_t length;
} mappings[MAX_MAPPINGS];
static pthread_mutex_t mappings_lock = PTHREAD_MUTEX_INITIALIZER;

static void throw_io(JNIEnv *env, const char *what) {
    char msg[256];
    snprintf(msg, sizeof msg, "%s: %s", what, strerror(errno));
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), msg);
}

static uint8_t *base_of(jint addr) {
    if (addr <= 0 || addr > MAX_MAPPINGS) {
        return NULL;
    }
    pthread_mutex_lock(&mappings_lock);
    uint8_t *base = mappings[addr - 1].base;
    pthread_mutex_unlock(&mappings_lock);
    return base;
}

static struct memory_head *head_of(JNIEnv *env, jint addr) {
    struct memory_head *head = (struct memory_head *) base_of(addr);
    if (head == NULL) {
        errno = EINVAL;
        throw_io(env, "memory file not mapped");
    }
    return head;
}

static jfieldID fd_field(JNIEnv *env) {
    return (*env)->GetFieldID(env, (*env)->FindClass(env, "java/io/FileDescriptor"), "fd", "I");
}

static int fd_of(JNIEnv *env, jobject fd) {
    return (*env)->GetIntField(env, fd, fd_field(env));
}

JNIEXPORT jobject JNICALL Java_qualerix_os_RKMemoryFile_rk_1native_1open(
        JNIEnv *env, jclass clazz, jstring name, jint length) {
    const char *cname = name != NULL ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    int fd = memfd_create(cname != NULL ? cname : "RKMemoryFile", 0);
    if (cname != NULL) {
        (*env)->ReleaseStringUTFChars(env, name, cname);
    }
    if (fd < 0) {
        throw_io(env, "memfd_create failed");
        return NULL;
    }
    if (ftruncate(fd, length) < 0) {
        throw_io(env, "ftruncate failed");
        close(fd);
        return NULL;
    }
    jclass fd_class = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject result = (*env)->NewObject(env, fd_class,
            (*env)->GetMethodID(env, fd_class, "<init>", "()V"));
    if (result == NULL) {
        close(fd);
        return NULL;
    }
    (*env)->SetIntField(env, result, fd_field(env), fd);
    return result;
}

JNIEXPORT jint JNICALL Java_qualerix_os_RKMemoryFile_rk_1native_1mmap(
        JNIEnv *env, jclass clazz, jobject fd, jint length, jint mode) {
    void *base = mmap(NULL, length, mode, MAP_SHARED, fd_of(env, fd), 0);
    if (base == MAP_FAILED) {
        throw_io(env, "mmap failed");
        return 0;
    }
    pthread_mutex_lock(&mappings_lock);
    for (int i = 0; i < MAX_MAPPINGS; i++) {
        if (mappings[i].base == NULL) {
            mappings[i].base = base;
            mappings[i].length = length;
            pthread_mutex_unlock(&mappings_lock);
            return i + 1;
        }
    }
    pthread_mutex_unlock(&mappings_lock);
    munmap(base, length);
    errno = ENOMEM;
    throw_io(env, "too many memory files mapped");
    return 0;
}

JNIEXPORT void JNICALL Java_qualerix_os_RKMemoryFile_rk_1native_1munmap(
        JNIEnv *env, jclass clazz, jint addr, jint length) {
    struct mapping m = {NULL, 0};
    if (addr > 0 && addr <= MAX_MAPPINGS) {
        pthread_mutex_lock(&mappings_lock);
        m = mappings[addr - 1];
        mappings[addr - 1].base = NULL;
        pthread_mutex_unlock(&mappings_lock);
    }
    if (m.base == NULL) {
        errno = EINVAL;
        throw_io(env, "memory file not mapped");
    } else if (munmap(m.base, m.length) < 0) {
        throw_io(env, "munmap failed");
    }
}

/* There is no purgeable memory here: a memfd stays resident, so there is nothing to pin. */
JNIEXPORT void JNICALL Java_qualerix_os_RKMemoryFile_rk_1native_1pin(
        JNIEnv *env, jclass clazz, jobject fd, jboolean pin) {
}

JNIEXPORT jint JNICALL Java_qualerix_os_RKMemoryFile_rk_1native_1read(
        JNIEnv *env, jclass clazz, jobject fd, jint addr, jbyteArray buffer,
        jint srcOffset, jint destOffset, jint count, jboolean unpinned) {
    uint8_t *base = (uint8_t *) head_of(env, addr);
    if (base == NULL) {
        return -1;
    }
    (*env)->SetByteArrayRegion(env, buffer, destOffset, count,
            (const jbyte *) (base + HEAD_SIZE + srcOffset));
    return count;
}

JNIEXPORT void JNICALL Java_qualerix_os_RKMemoryFile_rk_1native_1write(
        JNIEnv *env, jclass clazz, jobject fd, jint addr, jbyteArray buffer,
        jint srcOffset, jint destOffset, jint count, jboolean unpinned) {
    uint8_t *base = (uint8_t *) head_of(env, addr);
    if (base != NULL) {
        (*env)->GetByteArrayRegion(env, buffer, srcOffset, count,
                (jbyte *) (base + HEAD_SIZE + destOffset));
    }
}

JNIEXPORT void JNICALL Java_qualerix_os_RKMemoryFile_rk_1native_1close(
        JNIEnv *env, jclass clazz, jobject fd) {
    close(fd_of(env, fd));
    (*env)->SetIntField(env, fd, fd_field(env), -1);
}

JNIEXPORT void JNICALL Java_qualerix_os_RKMemoryFile_rk_1native_1init_1head(
        JNIEnv *env, jclass clazz, jint addr, jint length, jint flag) {
    struct memory_head *head = head_of(env, addr);
    if (head == NULL) {
        return;
    }
    head->length = length;
    head->flag = flag;
    head->payload = 0;
    pthread_mutexattr_t attr;
    pthread_mutexattr_init(&attr);
    pthread_mutexattr_setpshared(&attr, PTHREAD_PROCESS_SHARED);
    /* lock() holds it while the same thread reads or sets the payload size. */
    pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&head->lock, &attr);
    pthread_mutexattr_destroy(&attr);
}

JNIEXPORT jint JNICALL Java_qualerix_os_RKMemoryFile_rk_1native_1get_1payload(
        JNIEnv *env, jclass clazz, jint addr) {
    struct memory_head *head = head_of(env, addr);
    return head != NULL ? head->payload : 0;
}

JNIEXPORT void JNICALL Java_qualerix_os_RKMemoryFile_rk_1native_1set_1payload(
        JNIEnv *env, jclass clazz, jint addr, jint payload) {
    struct memory_head *head = head_of(env, addr);
    if (head != NULL) {
        head->payload = payload;
    }
}

JNIEXPORT void JNICALL Java_qualerix_os_RKMemoryFile_rk_1native_1lock_1head(
        JNIEnv *env, jclass clazz, jint addr) {
    struct memory_head *head = head_of(env, addr);
    if (head != NULL && (errno = pthread_mutex_lock(&head->lock)) != 0) {
        throw_io(env, "lock failed");
    }
}

JNIEXPORT void JNICALL Java_qualerix_os_RKMemoryFile_rk_1native_1unlock_1head(
        JNIEnv *env, jclass clazz, jint addr) {
    struct memory_head *head = head_of(env, addr);
    if (head != NULL && (errno = pthread_mutex_unlock(&head->lock)) != 0) {
        throw_io(env, "unlock failed");
    }
}

JNIEXPORT jint JNICALL Java_qualerix_os_RKMemoryFile_rk_1native_1valid_1length(
        JNIEnv *env, jclass clazz, jint addr) {
    struct memory_head *head = (struct memory_head *) base_of(addr);
    return head != NULL ? head->length : 0;
}

JNIEXPORT jint JNICALL Java_qualerix_os_RKMemoryFile_rk_1native_1valid_1flag(
        JNIEnv *env, jclass clazz, jint addr) {
    struct memory_head *head = (struct memory_head *) base_of(addr);
    return head != NULL ? head->flag : -1;
}
