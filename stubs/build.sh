#!/bin/sh
# Builds what a device would hold beside the app's code: the JNI libraries (the app's own
# c4droid, the terminal stand-in's term4c and term4c_dirty) into $2/native, and the app's assets
# into $2/assets. $1 is the JDK's home, $2 the build folder.
set -e
mkdir -p $2/native $2/assets
J="-I$1/include -I$1/include/linux"
gcc -shared -fPIC $J -o $2/native/libc4droid.so src/main/jni/c4droid.c
# One source for both terminal libraries: the app loads one of them by preference.
gcc -shared -fPIC $J -o $2/native/libterm4c.so stubs/jni/term4c.c
gcc -shared -fPIC $J -o $2/native/libterm4c_dirty.so stubs/jni/term4c.c
cp -r src/main/assets/. $2/assets/
# The APK export's templates ExportEmptyApk, ExportManifest and ExportResources (stubs/export).
python3 stubs/export/make_templates.py $2
# CuteLoader's package (the stand-in provider is stubs/java/ru/iiec/cuteloader): its assets hold
# the Qt runtime as one tar per tag, made from Debian's Qt 5: the Core, Gui and Widgets libraries
# with their .dep files (stubs/cuteloader), their headers and a static library (devel parts), the
# minimal platform plugin under the Android one's long name, links, and entries that point out of
# the install folder.
A=/usr/lib/$(gcc -print-multiarch) H=/usr/include/$(gcc -print-multiarch)/qt5
Q=$2/cuteloader D=$2/cuteloader/tree L=libqtforandroid_a_plugin_with_a_name_long_enough_to_need_the_long_name_and_long_link_headers_of_gnu_tar.so
rm -rf $Q && mkdir -p $Q/assets $D/plugins/platforms/android $D/include && cp -r stubs/cuteloader/tree/. $D/
for M in Core Gui Widgets; do cp -L $A/libQt5$M.so $D/lib/ && cp -r $H/Qt$M $D/include/; done
cp $A/libQt5OpenGLExtensions.a $D/lib/ && cp $A/qt5/plugins/platforms/libqminimal.so $D/plugins/platforms/android/$L
ln -s android/$L $D/plugins/platforms/libqtforandroid.so
ln -s ../../../../etc $D/lib/outside && echo outside > $D/escaped
for T in Qt_5.11_32bit Qt_5.11_64bit; do
	echo $T > $D/qt_version
	tar --format=gnu -P --transform 's,^escaped$,../escaped,' -cf $Q/assets/$T.tar -C $D qt_version lib include plugins escaped
done
python3 stubs/zipdir.py $2/cuteloader.apk $Q assets
# The app's bin.zip and lib.zip assets: the stand-ins of stubs/bin (BusyBox, built from C, and the
# scripts tcc and indent) and TinyCC's headers (stubs/tcclibs, unpacked into tcclibs/).
B=$2/toolzips
rm -rf $B && mkdir -p $B
gcc -O2 -o $B/busybox stubs/bin/busybox.c
cp stubs/bin/tcc stubs/bin/indent $B/
python3 stubs/zipdir.py $2/assets/bin.zip $B
python3 stubs/zipdir.py $2/assets/lib.zip stubs/tcclibs
# The GCC plugin app com.example.gcc4droia (stubs/gcc4droia), installed by the start and the tests:
# its assets gcc.zip (make, the compilers of each triple the app can ask for and their code
# completion through clang, empty archives of
# the Android-only libraries in <triple>/lib, Debian's SDL 1.2 headers in <triple>/include/SDL,
# plugin_version, tmpdir), debugger.zip (gdb and debugproxy), configs.zip, examples.zip, and the
# parts the install dialog offers: sdl2.zip (Debian's SDL2 headers in <triple>/include/SDL2 and
# <triple>/lib/libSDL2.a), saf.zip (<triple>/lib/libfltk.a; SFML and Allegro need nothing beyond
# the machine's own paths) and qt.zip (qt/bin/qmake). The two archives are linker scripts handing
# on to Debian's shared libraries (ld takes a script whatever its name).
G=$2/gcc4droia
rm -rf $G && mkdir -p $G/gcc/gcc/bin $G/gcc/gcc/tmpdir $G/debugger/gcc/debugger $G/qt/gcc/qt/bin $G/assets
cp stubs/gcc4droia/gcc/bin/make stubs/gcc4droia/gcc/bin/code-completion $G/gcc/gcc/bin/ && cp stubs/gcc4droia/gcc/plugin_version $G/gcc/gcc/
for T in arm-linux-androideabi i686-linux-android aarch64-linux-android; do
	cp stubs/gcc4droia/gcc/bin/cross-compiler $G/gcc/gcc/bin/$T-gcc
	cp stubs/gcc4droia/gcc/bin/cross-compiler $G/gcc/gcc/bin/$T-g++
	mkdir -p $G/gcc/gcc/$T/lib $G/gcc/gcc/$T/include $G/configs/gcc/$T/lib/pkgconfig $G/sdl2/gcc/$T/include $G/sdl2/gcc/$T/lib $G/saf/gcc/$T/lib
	printf '!<arch>\n' > $G/gcc/gcc/$T/lib/liblog.a && printf '!<arch>\n' > $G/gcc/gcc/$T/lib/libandroid.a
	cp -r /usr/include/SDL $G/gcc/gcc/$T/include/ && cp -r /usr/include/SDL2 $G/sdl2/gcc/$T/include/
	echo "/* The GCC plugin's SDL2, here Debian's */ INPUT($(realpath -s $(gcc -print-file-name=libSDL2.so)))" > $G/sdl2/gcc/$T/lib/libSDL2.a
	echo "/* The GCC plugin's FLTK, here Debian's */ INPUT($(realpath -s $(gcc -print-file-name=libfltk.so)))" > $G/saf/gcc/$T/lib/libfltk.a
	cp stubs/gcc4droia/configs/liblog.pc $G/configs/gcc/$T/lib/pkgconfig/
done
cp stubs/gcc4droia/debugger/gdb $G/debugger/gcc/debugger/
gcc -g -O2 -o $G/debugger/gcc/debugger/debugproxy stubs/gcc4droia/debugger/debugproxy.c
cp stubs/gcc4droia/qt/qmake $G/qt/gcc/qt/bin/
for Z in gcc debugger configs sdl2 saf qt; do python3 stubs/zipdir.py $G/assets/$Z.zip $G/$Z gcc; done
python3 stubs/zipdir.py $G/assets/examples.zip stubs/gcc4droia/examples
python3 stubs/zipdir.py $2/gcc4droia.apk $G assets
