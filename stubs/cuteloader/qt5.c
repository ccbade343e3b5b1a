/*
 * Stands in for the Qt 5 libraries of CuteLoader's Qt runtime: plain C, no JNI. Built as
 * libQt5Core.so and, with -DGUI, as libQt5Gui.so, which needs libQt5Core.so loaded before it.
 */
#ifndef GUI
const char *qVersion(void)
{
	return "5.11.0";
}
#else
const char *qVersion(void);

const char *qGuiVersion(void)
{
	return qVersion();
}
#endif
