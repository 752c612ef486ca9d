/*
 * Stand-in for a Cocos2d-x game's native library (libgame.so): the native methods of
 * BaseCocosActivity, BillingHelper and FacebookHelper. Each call is recorded as one line,
 * "name(arg, arg, ...)", handed to com.galtalix.cocos2d.example.NativeLog.add; the objects the
 * game keeps (the activity, the helpers) are handed to NativeLog.keep, as the game would keep
 * them to call the Java side later.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define LOG_CLASS "com/galtalix/cocos2d/example/NativeLog"

static void append(char *line, size_t size, const char *text)
{
	size_t used = strlen(line);
	snprintf(line + used, size - used, "%s", text);
}

static void keep(JNIEnv *env, jobject object)
{
	jclass log = (*env)->FindClass(env, LOG_CLASS);
	jmethodID method = (*env)->GetStaticMethodID(env, log, "keep", "(Ljava/lang/Object;)V");
	(*env)->CallStaticVoidMethod(env, log, method, object);
	(*env)->DeleteLocalRef(env, log);
}

/*
 * types holds one letter per argument: 'i' int, 'z' boolean, 's' String, 'o' object (recorded by
 * its class name and kept).
 */
static void record(JNIEnv *env, const char *name, const char *types, ...)
{
	char line[4096] = "";
	char number[32];
	va_list args;
	va_start(args, types);
	append(line, sizeof line, name);
	append(line, sizeof line, "(");
	for (const char *t = types; *t; t++) {
		if (t != types)
			append(line, sizeof line, ", ");
		if (*t == 'i') {
			snprintf(number, sizeof number, "%d", va_arg(args, jint));
			append(line, sizeof line, number);
		} else if (*t == 'z') {
			append(line, sizeof line, va_arg(args, int) ? "true" : "false");
		} else if (*t == 's') {
			jstring s = va_arg(args, jstring);
			if (s == NULL) {
				append(line, sizeof line, "null");
			} else {
				const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
				append(line, sizeof line, chars);
				(*env)->ReleaseStringUTFChars(env, s, chars);
			}
		} else {
			jobject o = va_arg(args, jobject);
			jclass cls = (*env)->GetObjectClass(env, o);
			jclass classClass = (*env)->FindClass(env, "java/lang/Class");
			jmethodID getName = (*env)->GetMethodID(env, classClass, "getSimpleName", "()Ljava/lang/String;");
			jstring className = (jstring)(*env)->CallObjectMethod(env, cls, getName);
			const char *chars = (*env)->GetStringUTFChars(env, className, NULL);
			append(line, sizeof line, chars);
			(*env)->ReleaseStringUTFChars(env, className, chars);
			keep(env, o);
		}
	}
	va_end(args);
	append(line, sizeof line, ")");

	jclass log = (*env)->FindClass(env, LOG_CLASS);
	jmethodID add = (*env)->GetStaticMethodID(env, log, "add", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticVoidMethod(env, log, add, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, log);
}

JNIEXPORT void JNICALL Java_com_galtalix_cocos2d_BaseCocosActivity_initServerHelper(JNIEnv *env, jclass cls, jobject activity, jobject facebook)
{
	record(env, "initServerHelper", "oo", activity, facebook);
}

JNIEXPORT void JNICALL Java_com_galtalix_cocos2d_BillingHelper_initNativeBilling(JNIEnv *env, jclass cls, jobject helper)
{
	record(env, "initNativeBilling", "o", helper);
}

JNIEXPORT void JNICALL Java_com_galtalix_cocos2d_BillingHelper_notifySKUDetails(JNIEnv *env, jclass cls, jint id, jint total, jboolean success, jstring sku, jstring price, jstring title, jstring description)
{
	record(env, "notifySKUDetails", "iizssss", id, total, success, sku, price, title, description);
}

JNIEXPORT void JNICALL Java_com_galtalix_cocos2d_BillingHelper_notifyPurchaseResult(JNIEnv *env, jclass cls, jboolean success, jint state, jstring sku, jstring token, jstring key)
{
	record(env, "notifyPurchaseResult", "zisss", success, state, sku, token, key);
}

JNIEXPORT void JNICALL Java_com_galtalix_cocos2d_BillingHelper_notifyPurchasedItems(JNIEnv *env, jclass cls, jint id, jint total, jboolean loaded, jint state, jstring sku, jstring token)
{
	record(env, "notifyPurchasedItems", "iiziss", id, total, loaded, state, sku, token);
}

JNIEXPORT void JNICALL Java_com_galtalix_cocos2d_BillingHelper_notifyPurchaseConsumed(JNIEnv *env, jclass cls, jboolean success, jstring token)
{
	record(env, "notifyPurchaseConsumed", "zs", success, token);
}

JNIEXPORT void JNICALL Java_com_galtalix_cocos2d_FacebookHelper_notifySessionChange(JNIEnv *env, jclass cls, jint state)
{
	record(env, "notifySessionChange", "i", state);
}

JNIEXPORT void JNICALL Java_com_galtalix_cocos2d_FacebookHelper_notifyPublishImage(JNIEnv *env, jclass cls, jboolean success, jstring message)
{
	record(env, "notifyPublishImage", "zs", success, message);
}

JNIEXPORT void JNICALL Java_com_galtalix_cocos2d_FacebookHelper_notifyLike(JNIEnv *env, jclass cls, jboolean success, jstring url, jstring id)
{
	record(env, "notifyLike", "zss", success, url, id);
}

JNIEXPORT void JNICALL Java_com_galtalix_cocos2d_FacebookHelper_notifyIsLikeExists(JNIEnv *env, jclass cls, jboolean exists, jstring id)
{
	record(env, "notifyIsLikeExists", "zs", exists, id);
}

JNIEXPORT void JNICALL Java_com_galtalix_cocos2d_FacebookHelper_notifyMe(JNIEnv *env, jclass cls, jboolean success, jstring id, jstring firstName, jstring lastName, jstring username, jstring name)
{
	record(env, "notifyMe", "zsssss", success, id, firstName, lastName, username, name);
}

JNIEXPORT void JNICALL Java_com_galtalix_cocos2d_FacebookHelper_notifyFriend(JNIEnv *env, jclass cls, jboolean success, jint id, jint total, jstring userId, jstring firstName, jstring lastName, jstring username, jstring name, jboolean installed)
{
	record(env, "notifyFriend", "ziisssssz", success, id, total, userId, firstName, lastName, username, name, installed);
}
