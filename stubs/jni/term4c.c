/*
 * Stand-in for the native part of Android Terminal Emulator (jackpal.androidterm), which the app
 * ships as libterm4c.so and libterm4c_dirty.so: starting a program on a pseudo-terminal, waiting
 * for it, setting the terminal's window size and hanging the session up. stubs/build.sh builds
 * this file as both.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <signal.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <sys/syscall.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <termios.h>
#include <unistd.h>

extern char **environ;

static void throw_io(JNIEnv *env, const char *what)
{
	jclass c = (*env)->FindClass(env, "java/io/IOException");
	if (c != NULL)
		(*env)->ThrowNew(env, c, what);
}

static void free_list(char **list)
{
	char **p;

	if (list == NULL)
		return;
	for (p = list; *p != NULL; p++)
		free(*p);
	free(list);
}

/* A NULL-terminated copy of a String[]; NULL on a Java null, on failure sets *failed. */
static char **copy_strings(JNIEnv *env, jobjectArray array, int *failed)
{
	jsize n, i;
	char **list;

	if (array == NULL)
		return NULL;
	n = (*env)->GetArrayLength(env, array);
	list = calloc(n + 1, sizeof(char *));
	if (list == NULL) {
		*failed = 1;
		return NULL;
	}
	for (i = 0; i < n; i++) {
		jstring s = (jstring) (*env)->GetObjectArrayElement(env, array, i);
		const char *u;

		if (s == NULL)
			u = NULL;
		else
			u = (*env)->GetStringUTFChars(env, s, NULL);
		list[i] = strdup(u != NULL ? u : "");
		if (u != NULL)
			(*env)->ReleaseStringUTFChars(env, s, u);
		if (s != NULL)
			(*env)->DeleteLocalRef(env, s);
		if (list[i] == NULL) {
			*failed = 1;
			free_list(list);
			return NULL;
		}
	}
	return list;
}

/*
 * The environment of the child: this process's environment, with each "NAME=value" of vars
 * replacing the variable of that name or added to the end (an entry without '=' is skipped).
 * NULL vars keeps the environment as it is.
 */
static char **merge_env(char **vars, int *failed)
{
	int n = 0, m = 0, i, j;
	char **out;

	if (vars == NULL)
		return NULL;
	while (environ != NULL && environ[n] != NULL)
		n++;
	while (vars[m] != NULL)
		m++;
	out = calloc(n + m + 1, sizeof(char *));
	if (out == NULL) {
		*failed = 1;
		return NULL;
	}
	for (i = 0; i < n; i++)
		out[i] = environ[i];
	for (j = 0; j < m; j++) {
		char *eq = strchr(vars[j], '=');
		size_t len;
		int k;

		if (eq == NULL)
			continue;
		len = (size_t) (eq - vars[j]) + 1;
		for (k = 0; k < n; k++)
			if (strncmp(out[k], vars[j], len) == 0)
				break;
		out[k] = vars[j];
		if (k == n)
			n++;
	}
	out[n] = NULL;
	return out;
}

/* In the child: never returns. Only async-signal-safe calls from here on. */
static void run_child(const char *slave, const char *cmd, char **argv, char **envp, long maxfd)
{
	sigset_t none;
	int fd, sig;

	setsid();
	fd = open(slave, O_RDWR);
	if (fd < 0)
		_exit(127);
	ioctl(fd, TIOCSCTTY, 0);
	dup2(fd, 0);
	dup2(fd, 1);
	dup2(fd, 2);
	/* The master and every other descriptor of the caller stay out of the program. */
#ifdef SYS_close_range
	if (syscall(SYS_close_range, 3U, ~0U, 0) != 0)
#endif
		for (fd = 3; fd < maxfd; fd++)
			close(fd);
	/* The caller's signal mask and dispositions are not the program's business. */
	sigemptyset(&none);
	sigprocmask(SIG_SETMASK, &none, NULL);
	for (sig = 1; sig < NSIG; sig++)
		if (sig != SIGKILL && sig != SIGSTOP)
			signal(sig, SIG_DFL);
	if (envp != NULL)
		environ = envp;
	execvp(cmd, argv);
	write(2, "Cannot execute ", 15);
	write(2, cmd, strlen(cmd));
	write(2, "\n", 1);
	_exit(127);
}

/*
 * Starts cmd with the arguments args (args[0] is the program's own name; a null args gives just
 * cmd) on the slave side of the pseudo-terminal whose master is masterFd, in a new session, with
 * the slave as its controlling terminal and as stdin, stdout and stderr. envVars ("NAME=value")
 * are set on top of this process's environment. Returns the child's pid.
 */
JNIEXPORT jint JNICALL
Java_jackpal_androidterm_TermExec_createSubprocessInternal(JNIEnv *env, jclass cls, jstring cmd,
		jobjectArray args, jobjectArray envVars, jint masterFd)
{
	char slave[128];
	char *prog, **argv, **vars, **envp;
	const char *u;
	int failed = 0;
	long maxfd;
	pid_t pid;

	if (cmd == NULL) {
		throw_io(env, "no command");
		return -1;
	}
	if (grantpt(masterFd) != 0 || unlockpt(masterFd) != 0
			|| ptsname_r(masterFd, slave, sizeof(slave)) != 0) {
		throw_io(env, "not a pseudo-terminal master");
		return -1;
	}
	u = (*env)->GetStringUTFChars(env, cmd, NULL);
	if (u == NULL)
		return -1;
	prog = strdup(u);
	(*env)->ReleaseStringUTFChars(env, cmd, u);
	argv = copy_strings(env, args, &failed);
	if (!failed && argv == NULL) {
		argv = calloc(2, sizeof(char *));
		if (argv != NULL && (argv[0] = strdup(prog != NULL ? prog : "")) == NULL) {
			free(argv);
			argv = NULL;
		}
		failed = argv == NULL;
	}
	vars = copy_strings(env, envVars, &failed);
	envp = merge_env(vars, &failed);
	maxfd = sysconf(_SC_OPEN_MAX);
	if (maxfd < 0 || maxfd > 65536)
		maxfd = 65536;
	pid = -1;
	if (!failed && prog != NULL) {
		pid = fork();
		if (pid == 0)
			run_child(slave, prog, argv, envp, maxfd);
	}
	free(envp);
	free_list(vars);
	free_list(argv);
	free(prog);
	if (pid < 0)
		throw_io(env, failed ? "out of memory" : strerror(errno));
	return pid;
}

/* Waits for the process to end: its exit status, or 128 plus the signal that killed it. */
JNIEXPORT jint JNICALL
Java_jackpal_androidterm_TermExec_waitFor(JNIEnv *env, jclass cls, jint pid)
{
	int status;

	while (waitpid(pid, &status, 0) < 0)
		if (errno != EINTR)
			return -1;
	if (WIFEXITED(status))
		return WEXITSTATUS(status);
	if (WIFSIGNALED(status))
		return 128 + WTERMSIG(status);
	return 0;
}

/* Sets the window size of the terminal behind fd (rows, columns and its size in pixels). */
JNIEXPORT void JNICALL
Java_jackpal_androidterm_Exec_setPtyWindowSizeInternal(JNIEnv *env, jclass cls, jint fd, jint row,
		jint col, jint xpixel, jint ypixel)
{
	struct winsize ws;

	ws.ws_row = (unsigned short) row;
	ws.ws_col = (unsigned short) col;
	ws.ws_xpixel = (unsigned short) xpixel;
	ws.ws_ypixel = (unsigned short) ypixel;
	ioctl(fd, TIOCSWINSZ, &ws);
}

/* Hangs up the session createSubprocess started: SIGHUP to the process group the child leads. */
JNIEXPORT void JNICALL
Java_jackpal_androidterm_Exec_hangupProcessGroup(JNIEnv *env, jclass cls, jint pid)
{
	if (pid > 0)
		kill(-pid, SIGHUP);
}
