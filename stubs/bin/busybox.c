/*
 * Stand-in for BusyBox, the multi-call program the app ships in its bin.zip asset. Called as
 * "busybox APPLET ARGS..." or through a link or copy named after an applet (the app makes the
 * link "sh"), it hands the applet on to the machine's own program of that name, found on PATH or
 * in the usual system folders, never itself: "sh" becomes the machine's /bin/sh (on Debian dash,
 * an Almquist shell like BusyBox's ash), "pidof", "pkill", "clear", "chmod", "cat"... the
 * machine's tools. An applet the machine lacks fails as BusyBox's does: "applet not found".
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

/* Searched after PATH, so the tools are found even with a PATH that names only the app's folders. */
static const char SYSTEM_DIRS[] = "/usr/local/bin:/usr/bin:/bin:/usr/sbin:/sbin";

static const char *base_name(const char *path)
{
	const char *slash = strrchr(path, '/');

	return slash != NULL ? slash + 1 : path;
}

/* True when path is this very program (e.g. the "sh" link beside busybox). */
static int is_self(const char *path)
{
	struct stat self, other;

	return stat("/proc/self/exe", &self) == 0 && stat(path, &other) == 0
		&& self.st_dev == other.st_dev && self.st_ino == other.st_ino;
}

/* Runs the first executable named name in the folders of the ':'-separated list dirs; returns on failure. */
static void run_from(const char *dirs, const char *name, char **argv)
{
	char path[4096];
	const char *p = dirs;

	while (p != NULL && *p != '\0') {
		const char *end = strchr(p, ':');
		int len = end != NULL ? (int) (end - p) : (int) strlen(p);

		if (len > 0 && snprintf(path, sizeof(path), "%.*s/%s", len, p, name) < (int) sizeof(path)
				&& access(path, X_OK) == 0 && !is_self(path))
			execv(path, argv);
		p = end != NULL ? end + 1 : NULL;
	}
}

int main(int argc, char **argv)
{
	const char *name = base_name(argv[0]);

	if (strcmp(name, "busybox") == 0) {
		if (argc < 2) {
			fprintf(stderr, "usage: busybox APPLET [ARGS...]\n"
				"Hands APPLET on to the machine's program of that name.\n");
			return 1;
		}
		argv++;
		name = base_name(argv[0]);
		argv[0] = (char *) name;
	}
	run_from(getenv("PATH"), name, argv);
	run_from(SYSTEM_DIRS, name, argv);
	fprintf(stderr, "%s: applet not found\n", name);
	return 127;
}
