/*
 * Stand-in for the host's native code analyser library "nativemlint": each native of the
 * program's com.mathworks.widgets.text.mcode.MLint hands its call to the static method of the same
 * name (without "native") of com.mathworks.nativemlint.NativeMLint, which does the work in Java;
 * nativeGenerateSegv raises SIGSEGV, as its name says.
 */
#include <jni.h>
#include <signal.h>

#define STAND_IN "com/mathworks/nativemlint/NativeMLint"

static jmethodID method(JNIEnv *env, jclass *cls, const char *name, const char *signature)
{
    *cls = (*env)->FindClass(env, STAND_IN);
    return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, signature);
}

JNIEXPORT void JNICALL
Java_com_mathworks_widgets_text_mcode_MLint_nativeEnableJapaneseMessages(JNIEnv *env, jclass mlint)
{
    jclass cls;
    jmethodID m = method(env, &cls, "enableJapaneseMessages", "()V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m);
}

JNIEXPORT void JNICALL
Java_com_mathworks_widgets_text_mcode_MLint_nativeSetConfiguration(JNIEnv *env, jclass mlint, jstring configuration)
{
    jclass cls;
    jmethodID m = method(env, &cls, "setConfiguration", "(Ljava/lang/String;)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, configuration);
}

JNIEXPORT jobject JNICALL
Java_com_mathworks_widgets_text_mcode_MLint_nativeGetMessages(JNIEnv *env, jclass mlint, jstring buffer, jstring filename)
{
    jclass cls;
    jmethodID m = method(env, &cls, "getMessages", "(Ljava/lang/String;Ljava/lang/String;)Ljava/util/List;");
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, buffer, filename);
}

JNIEXPORT jobject JNICALL
Java_com_mathworks_widgets_text_mcode_MLint_nativeGetMessageDefinitions(JNIEnv *env, jclass mlint)
{
    jclass cls;
    jmethodID m = method(env, &cls, "getMessageDefinitions", "()Ljava/util/List;");
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m);
}

JNIEXPORT jobject JNICALL
Java_com_mathworks_widgets_text_mcode_MLint_nativeGetCategories(JNIEnv *env, jclass mlint)
{
    jclass cls;
    jmethodID m = method(env, &cls, "getCategories", "()Ljava/util/List;");
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m);
}

JNIEXPORT jobject JNICALL
Java_com_mathworks_widgets_text_mcode_MLint_nativeParse(JNIEnv *env, jclass mlint, jstring source)
{
    jclass cls;
    jmethodID m = method(env, &cls, "parse", "(Ljava/lang/String;)Ljava/lang/Object;");
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, source);
}

JNIEXPORT void JNICALL
Java_com_mathworks_widgets_text_mcode_MLint_nativeGenerateSegv(JNIEnv *env, jclass mlint)
{
    raise(SIGSEGV);
}

JNIEXPORT void JNICALL
Java_com_mathworks_widgets_text_mcode_MLint_nativeSetOption(JNIEnv *env, jclass mlint, jstring option)
{
    jclass cls;
    jmethodID m = method(env, &cls, "setOption", "(Ljava/lang/String;)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, option);
}
