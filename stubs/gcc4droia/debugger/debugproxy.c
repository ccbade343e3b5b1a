/*
 * Stand-in for the GCC plugin's debugproxy (gcc/debugger/debugproxy in its debugger.zip asset).
 * The terminal runs "debugproxy PIDFILE PROGRAM ARGS...": it writes its own pid to PIDFILE (the
 * app waits for that file, then starts gdb --pid with it), waits until the debugger has attached
 * and said so ("set dbgishere=1", which is why it is built with debug information), at most
 * WAIT_SECONDS, then becomes PROGRAM, so that the debugger follows the program from its first
 * instruction.
 */
#include <stdio.h>
#include <string.h>
#include <sys/prctl.h>
#include <unistd.h>

#define WAIT_SECONDS 30

#ifndef PR_SET_PTRACER
#define PR_SET_PTRACER 0x59616d61
#endif
#ifndef PR_SET_PTRACER_ANY
#define PR_SET_PTRACER_ANY ((unsigned long) -1)
#endif

/* Set to 1 by the debugger once it has attached. */
volatile int dbgishere = 0;

/* Writes pid to path through a temporary file, so that a reader never sees it half written. */
static int write_pid(const char *path, int pid)
{
	char tmp[4096];
	FILE *f;

	if (snprintf(tmp, sizeof(tmp), "%s.tmp", path) >= (int) sizeof(tmp) || (f = fopen(tmp, "w")) == NULL)
		return -1;
	fprintf(f, "%d", pid);
	if (fclose(f) != 0)
		return -1;
	return rename(tmp, path);
}

int main(int argc, char **argv)
{
	int i;

	if (argc < 3) {
		fprintf(stderr, "usage: debugproxy PIDFILE PROGRAM [ARGS...]\n");
		return 2;
	}
	/* Where Yama restricts ptrace to ancestors, let the debugger (not an ancestor) attach. */
	prctl(PR_SET_PTRACER, PR_SET_PTRACER_ANY, 0, 0, 0);
	if (write_pid(argv[1], (int) getpid()) != 0) {
		perror(argv[1]);
		return 1;
	}
	for (i = 0; i < WAIT_SECONDS * 10 && !dbgishere; i++)
		usleep(100000);
	execvp(argv[2], argv + 2);
	perror(argv[2]);
	return 127;
}
