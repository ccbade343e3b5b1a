/*
 * Stand-in for TinyCC's own header tcclib.h (the app's lib.zip asset, unpacked into tcclibs/):
 * the common parts of the C library in one include, for quick programs.
 */
#ifndef TCCLIB_H
#define TCCLIB_H
#include <stddef.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#endif
