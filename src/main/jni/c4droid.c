/*
 * The app's own native library "c4droid": the natives of com.welveria.droida.ExecCommand.
 */
#include <jni.h>
#include <sys/stat.h>
#include <unistd.h>

/* Makes path a symbolic link to target; a failure (e.g. path exists) leaves things as they are. */
JNIEXPORT void JNICALL
Java_com_welveria_droida_ExecCommand_symlink(JNIEnv *env, jclass cls, jstring target, jstring path)
{
	const char *t, *p;

	if (target == NULL || path == NULL)
		return;
	t = (*env)->GetStringUTFChars(env, target, NULL);
	p = (*env)->GetStringUTFChars(env, path, NULL);
	if (t != NULL && p != NULL)
		symlink(t, p);
	if (t != NULL)
		(*env)->ReleaseStringUTFChars(env, target, t);
	if (p != NULL)
		(*env)->ReleaseStringUTFChars(env, path, p);
}

/* The architecture this library was built for: 0 arm, 1 x86 (and x86_64), 2 aarch64. */
JNIEXPORT jint JNICALL
Java_com_welveria_droida_ExecCommand_getarch(JNIEnv *env, jclass cls)
{
#if defined(__aarch64__)
	return 2;
#elif defined(__i386__) || defined(__x86_64__)
	return 1;
#else
	return 0;
#endif
}

/* Gives everyone read, write and execute rights on path. */
JNIEXPORT void JNICALL
Java_com_welveria_droida_ExecCommand_chmod777(JNIEnv *env, jclass cls, jstring path)
{
	const char *p;

	if (path == NULL)
		return;
	p = (*env)->GetStringUTFChars(env, path, NULL);
	if (p == NULL)
		return;
	chmod(p, 0777);
	(*env)->ReleaseStringUTFChars(env, path, p);
}
